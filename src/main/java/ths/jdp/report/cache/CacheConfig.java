/*
 * Holds one cache's settings: its name, whether it runs, and its size, expiry and overflow limits.
 */
package ths.jdp.report.cache;

/**
 * 报表缓存配置，对应缓存配置文件中的cache节点<br>
 * 类名:CacheConfig.java<br>
 */
public class CacheConfig {

	private String name;
	/**
	 * A primitive, so an unset run flag reads as false.
	 */
	private boolean run;
	/**
	 * The limits use wrapper types, so null can mark a setting that was left out, as distinct from
	 * zero or false.
	 */
	private Integer maxElementsInMemory;
	private Boolean eternal;
	private Long timeToIdleSeconds;
	private Long timeToLiveSeconds;
	private Boolean overflowToDisk;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	public Integer getMaxElementsInMemory() {
		return maxElementsInMemory;
	}

	public void setMaxElementsInMemory(Integer maxElementsInMemory) {
		this.maxElementsInMemory = maxElementsInMemory;
	}

	public Boolean getEternal() {
		return eternal;
	}

	public void setEternal(Boolean eternal) {
		this.eternal = eternal;
	}

	public Long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public void setTimeToIdleSeconds(Long timeToIdleSeconds) {
		this.timeToIdleSeconds = timeToIdleSeconds;
	}

	public Long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public void setTimeToLiveSeconds(Long timeToLiveSeconds) {
		this.timeToLiveSeconds = timeToLiveSeconds;
	}

	public Boolean getOverflowToDisk() {
		return overflowToDisk;
	}

	public void setOverflowToDisk(Boolean overflowToDisk) {
		this.overflowToDisk = overflowToDisk;
	}

}

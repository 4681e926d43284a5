/*
 * Hands out color indexes from 9 up to 64 in turn, skipping those marked taken by setFlag, and
 * returns 0 when none remain. beginColorIndex must run first to reset the shared static map and
 * counter.
 */
package ths.jdp.report.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 自增长的颜色，每次调用getColorIndexIncrease()，颜色会向后移动一位
 *
 */
public class ColorIncreaseUtil {
	
	public static int colorindex;
	
	/**
	 * 默认占位的颜色
	 */
	public static Map<String, Integer> maps;
	
	/**
	 * 从8开始，到64,默认占位
	 */
	public static void beginColorIndex(){
		maps = new HashMap<String, Integer>();
		for(int i=8;i<=64;i++){
			maps.put(i+"", 0);
		}
		colorindex = 8;
	}
	
	public static short getColorIndexIncrease(){
		if(colorindex>64){
			return 0;
		}
		// The counter is raised before the check, so after a reset to 8 the first index returned
		// is 9.
		colorindex++;
		while(colorindex<=64 && maps.get(""+colorindex)==1){
			colorindex++;
		}
		//所有颜色都已占用
		if(colorindex>64){
			return 0;
		}
		return (short)colorindex;
	}
	
	/**
	 * 设置为占位
	 * @param index
	 * void
	 */
	public static void setFlag(short index){
		maps.put(index+"", 1);
	}

}

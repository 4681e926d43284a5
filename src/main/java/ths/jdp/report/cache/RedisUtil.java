/*
 * Declares a class that has no fields, constructors or methods.
 */
package ths.jdp.report.cache;

public class RedisUtil {
}

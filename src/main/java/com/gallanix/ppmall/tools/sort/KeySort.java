/*
 * Supplies the key by which values of type V are sorted.
 */
package com.gallanix.ppmall.tools.sort;

public interface KeySort<K,V>{
	// 获取用于排序的 key
	public K getKey(V value);
}

package com.velvirel.exts;

/**
 * 字符对<br>
 *
 */

public final class StringPair {

	private String name;
	private String value;
	private int priority = -1;

	/**
	 * 创建字符对
	 *
	 * @param name
	 *            字符对名
	 * @param value
	 *            字符对值
	 */

	public StringPair(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	/**
	 * 获取字符对名
	 */

	public final String getName() {
		return name;
	}

	/**
	 * 获取字符对值
	 */

	public final String getValue() {
		return value;
	}
}

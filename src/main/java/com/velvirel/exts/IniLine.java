/*
 * Common type for blank, comment and option lines, each saved through toString.
 */
package com.velvirel.exts;

/**
 * 配置文件中的一行, toString为该行的文本
 */
public interface IniLine {

    String toString();
}

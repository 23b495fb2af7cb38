package com.obnotro.utils;

public class DigestUtils {
}

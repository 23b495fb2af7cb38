package com.obnotro.utils;

public class Logger2 {
}

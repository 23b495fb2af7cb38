package com.obnotro.utils.converter;

public class ConverterFactoryProvider {
}

package com.obnotro.api;

public class Api {
}

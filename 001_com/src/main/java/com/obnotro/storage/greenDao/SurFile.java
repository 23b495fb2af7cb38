package com.obnotro.storage.greenDao;

public class SurFile {
}

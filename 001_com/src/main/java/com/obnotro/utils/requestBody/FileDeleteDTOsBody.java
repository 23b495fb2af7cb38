package com.obnotro.utils.requestBody;

public class FileDeleteDTOsBody {
}

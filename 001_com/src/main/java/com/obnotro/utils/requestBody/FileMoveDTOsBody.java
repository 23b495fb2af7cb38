package com.obnotro.utils.requestBody;

public class FileMoveDTOsBody {
}

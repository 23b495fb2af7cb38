package com.obnotro.utils.requestBody;

public class ShareReceiverBody {
}

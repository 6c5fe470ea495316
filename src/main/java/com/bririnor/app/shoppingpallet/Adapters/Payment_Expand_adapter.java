package com.bririnor.app.shoppingpallet.Adapters;

public class Payment_Expand_adapter {
}

package com.base.pay;

public final class R$layout {
    public static final int pay_load_dialog=2131427419;
}

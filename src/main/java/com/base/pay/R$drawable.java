package com.base.pay;

public final class R$drawable {
    public static final int gamesdk_progress=2131165453;
    public static final int pay_load=2131165501;
    public static final int pay_load_diaglog=2131165502;
}

package com.base.pay;

public final class R$id {
    public static final int gogame_dialog_root_view=2131230936;
    public static final int pb_load=2131231021;
    public static final int tv_load_dialog=2131231137;
}

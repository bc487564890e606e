/*
 * Maps string resource names to integer identifiers, one public static final int per name, so code
 * can refer to each string by field name rather than by a literal number.
 */
package com.cs.bd.subscribe;

/**
 * Being final and holding only static constants, the class acts as a plain lookup table, and since
 * the fields are compile-time constants their values are inlined into code that uses them.
 */
public final class R$string {
    public static final int abc_action_bar_home_description = 0x7f0e000e;
    public static final int abc_action_bar_up_description = 0x7f0e000f;
    public static final int abc_action_menu_overflow_description = 0x7f0e0010;
    public static final int abc_action_mode_done = 0x7f0e0011;
    public static final int abc_activity_chooser_view_see_all = 0x7f0e0012;
    public static final int abc_activitychooserview_choose_application = 0x7f0e0013;
    public static final int abc_capital_off = 0x7f0e0014;
    public static final int abc_capital_on = 0x7f0e0015;
    /**
     * The values are not contiguous: this one jumps past several after the one above, so no
     * identifier can be computed from a neighbor's value.
     */
    public static final int abc_search_hint = 0x7f0e0020;
    public static final int abc_searchview_description_clear = 0x7f0e0021;
    public static final int abc_searchview_description_query = 0x7f0e0022;
    public static final int abc_searchview_description_search = 0x7f0e0023;
    public static final int abc_searchview_description_submit = 0x7f0e0024;
    public static final int abc_searchview_description_voice = 0x7f0e0025;
    public static final int abc_shareactionprovider_share_with = 0x7f0e0026;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0e0027;
    public static final int abc_toolbar_collapse_description = 0x7f0e0028;
    /**
     * Further gaps follow here and below, so each value must be taken from its own field.
     */
    public static final int app_name = 0x7f0e0031;
    public static final int search_menu_title = 0x7f0e00ff;
    public static final int status_bar_notification_info_overflow = 0x7f0e0106;
}

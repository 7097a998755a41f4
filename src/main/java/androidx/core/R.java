package androidx.core;

public final class R {
  private R() {}

  public static final class attr {
    public static final int alpha = 2130903081;
    public static final int font = 2130903171;
    public static final int fontProviderAuthority = 2130903173;
    public static final int fontProviderCerts = 2130903174;
    public static final int fontProviderFetchStrategy = 2130903175;
    public static final int fontProviderFetchTimeout = 2130903176;
    public static final int fontProviderPackage = 2130903177;
    public static final int fontProviderQuery = 2130903178;
    public static final int fontStyle = 2130903179;
    public static final int fontVariationSettings = 2130903180;
    public static final int fontWeight = 2130903181;
    public static final int ttcIndex = 2130903347;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034186;
    public static final int notification_icon_bg_color = 2131034187;
    public static final int ripple_material_light = 2131034200;
    public static final int secondary_text_default_material_light = 2131034202;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099726;
    public static final int compat_button_inset_vertical_material = 2131099727;
    public static final int compat_button_padding_horizontal_material = 2131099728;
    public static final int compat_button_padding_vertical_material = 2131099729;
    public static final int compat_control_corner_material = 2131099730;
    public static final int compat_notification_large_icon_max_height = 2131099731;
    public static final int compat_notification_large_icon_max_width = 2131099732;
    public static final int notification_action_icon_size = 2131099790;
    public static final int notification_action_text_size = 2131099791;
    public static final int notification_big_circle_margin = 2131099792;
    public static final int notification_content_margin_start = 2131099793;
    public static final int notification_large_icon_height = 2131099794;
    public static final int notification_large_icon_width = 2131099795;
    public static final int notification_main_column_padding_top = 2131099796;
    public static final int notification_media_narrow_margin = 2131099797;
    public static final int notification_right_icon_size = 2131099798;
    public static final int notification_right_side_padding_top = 2131099799;
    public static final int notification_small_icon_background_padding = 2131099800;
    public static final int notification_small_icon_size_as_large = 2131099801;
    public static final int notification_subtext_size = 2131099802;
    public static final int notification_top_pad = 2131099803;
    public static final int notification_top_pad_large_text = 2131099804;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165443;
    public static final int notification_bg = 2131165444;
    public static final int notification_bg_low = 2131165445;
    public static final int notification_bg_low_normal = 2131165446;
    public static final int notification_bg_low_pressed = 2131165447;
    public static final int notification_bg_normal = 2131165448;
    public static final int notification_bg_normal_pressed = 2131165449;
    public static final int notification_icon_background = 2131165450;
    public static final int notification_template_icon_bg = 2131165451;
    public static final int notification_template_icon_low_bg = 2131165452;
    public static final int notification_tile_bg = 2131165453;
    public static final int notify_panel_notification_icon_bg = 2131165454;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131230736;
    public static final int action_divider = 2131230738;
    public static final int action_image = 2131230739;
    public static final int action_text = 2131230745;
    public static final int actions = 2131230746;
    public static final int async = 2131230764;
    public static final int blocking = 2131230770;
    public static final int chronometer = 2131230803;
    public static final int forever = 2131230906;
    public static final int icon = 2131230917;
    public static final int icon_group = 2131230918;
    public static final int info = 2131230926;
    public static final int italic = 2131230932;
    public static final int line1 = 2131230940;
    public static final int line3 = 2131230941;
    public static final int normal = 2131231009;
    public static final int notification_background = 2131231011;
    public static final int notification_main_column = 2131231012;
    public static final int notification_main_column_container = 2131231013;
    public static final int right_icon = 2131231104;
    public static final int right_side = 2131231105;
    public static final int tag_transition_group = 2131231164;
    public static final int tag_unhandled_key_event_manager = 2131231165;
    public static final int tag_unhandled_key_listeners = 2131231166;
    public static final int text = 2131231169;
    public static final int text2 = 2131231170;
    public static final int time = 2131231179;
    public static final int title = 2131231180;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131296260;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131361882;
    public static final int notification_action_tombstone = 2131361883;
    public static final int notification_template_custom_big = 2131361890;
    public static final int notification_template_icon_group = 2131361891;
    public static final int notification_template_part_chronometer = 2131361895;
    public static final int notification_template_part_time = 2131361896;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131558644;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131624181;
    public static final int TextAppearance_Compat_Notification_Info = 2131624182;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131624184;
    public static final int TextAppearance_Compat_Notification_Time = 2131624187;
    public static final int TextAppearance_Compat_Notification_Title = 2131624189;
    public static final int Widget_Compat_NotificationActionContainer = 2131624294;
    public static final int Widget_Compat_NotificationActionText = 2131624295;

    private style() {}
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = { android.R.attr.color, android.R.attr.alpha, R.attr.alpha };
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_android_color = 0;
    public static final int ColorStateListItem_alpha = 2;
    public static final int[] FontFamily = { R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery };
    public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] GradientColor = { android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY };
    public static final int GradientColorItem_android_color = 0;
    public static final int GradientColorItem_android_offset = 1;
    public static final int[] GradientColorItem = { android.R.attr.color, android.R.attr.offset };
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;

    private styleable() {}
  }
}

/*
 * Holds int identifiers as static constants grouped in one nested Id class, in the layout Android
 * uses for its generated R classes. Most fields are set by literals in their declarations. Two
 * fields are blank finals that a static initializer assigns instead. The class has no methods;
 * callers only read the fields.
 */
package com.prinetix.res;

public final class ResourceIds {
    /**
     * Nested and static, so the constants are reached as ResourceIds.Id.name without any instance
     * of either class.
     */
    public static final class Id {
        /**
         * A static final int set from a literal is a compile-time constant. Compilers copy its
         * value into every class that reads it, so changing a value here takes effect only after
         * those classes are recompiled.
         */
        public static final int action0 = 2131624150;
        public static final int action_bar = 2131624040;
        public static final int action_bar_activity_content = 2131623936;
        public static final int action_bar_container = 2131624039;
        public static final int action_bar_root = 2131624035;
        public static final int action_bar_spinner = 2131623937;
        public static final int action_bar_subtitle = 2131624006;
        public static final int action_bar_title = 2131624005;
        public static final int action_container = 2131624147;
        public static final int action_context_bar = 2131624041;
        public static final int action_divider = 2131624154;
        public static final int action_image = 2131624148;
        public static final int action_menu_divider = 2131623938;
        public static final int action_menu_presenter = 2131623939;
        public static final int action_mode_bar = 2131624037;
        public static final int action_mode_bar_stub = 2131624036;
        public static final int action_mode_close_button = 2131624007;
        public static final int action_text = 2131624149;
        public static final int actions = 2131624163;
        public static final int activity_chooser_view_content = 2131624008;
        public static final int add = 2131623968;
        public static final int alertTitle = 2131624028;
        public static final int all = 2131623992;
        public static final int always = 2131623998;
        public static final int auto = 2131623975;
        public static final int beginning = 2131623994;
        public static final int bottom = 2131623976;
        public static final int buttonPanel = 2131624015;
        public static final int cancel_action = 2131624151;
        public static final int center = 2131623977;
        public static final int center_horizontal = 2131623978;
        public static final int center_vertical = 2131623979;
        public static final int checkbox = 2131624031;
        public static final int chronometer = 2131624159;
        public static final int clip_horizontal = 2131623988;
        public static final int clip_vertical = 2131623989;
        public static final int collapseActionView = 2131623999;
        public static final int contentPanel = 2131624018;
        public static final int custom = 2131624025;
        public static final int customPanel = 2131624024;
        public static final int decor_content_parent = 2131624038;
        public static final int default_activity_button = 2131624011;
        public static final int design_bottom_sheet = 2131624081;
        public static final int design_menu_item_action_area = 2131624088;
        public static final int design_menu_item_action_area_stub = 2131624087;
        public static final int design_menu_item_text = 2131624086;
        public static final int design_navigation_view = 2131624085;
        public static final int disableHome = 2131623956;
        public static final int edit_query = 2131624042;
        public static final int end = 2131623980;
        public static final int end_padder = 2131624169;
        public static final int enterAlways = 2131623963;
        public static final int enterAlwaysCollapsed = 2131623964;
        public static final int exitUntilCollapsed = 2131623965;
        public static final int expand_activities_button = 2131624009;
        public static final int expanded_menu = 2131624030;
        public static final int fill = 2131623990;
        public static final int fill_horizontal = 2131623991;
        public static final int fill_vertical = 2131623981;
        public static final int fixed = 2131624003;
        public static final int home = 2131623940;
        public static final int homeAsUp = 2131623957;
        public static final int icon = 2131624013;
        public static final int icon_group = 2131624164;
        public static final int ifRoom = 2131624000;
        public static final int image = 2131624010;
        public static final int info = 2131624160;
        public static final int item_touch_helper_previous_elevation = 2131623941;
        public static final int largeLabel = 2131624079;
        public static final int left = 2131623982;
        public static final int line1 = 2131624165;
        public static final int line3 = 2131624167;
        public static final int listMode = 2131623953;
        public static final int list_item = 2131624012;
        public static final int masked = 2131624178;
        public static final int media_actions = 2131624153;
        public static final int middle = 2131623995;
        public static final int mini = 2131623993;
        public static final int multiply = 2131623969;
        public static final int navigation_header_container = 2131624084;
        public static final int never = 2131624001;
        public static final int none = 2131623958;
        public static final int normal = 2131623954;
        public static final int notification_background = 2131624162;
        public static final int notification_main_column = 2131624156;
        public static final int notification_main_column_container = 2131624155;
        public static final int parallax = 2131623986;
        public static final int parentPanel = 2131624017;
        public static final int pin = 2131623987;
        public static final int progress_circular = 2131623942;
        public static final int progress_horizontal = 2131623943;
        public static final int radio = 2131624033;
        public static final int right = 2131623983;
        public static final int right_icon = 2131624161;
        public static final int right_side = 2131624157;
        public static final int screen = 2131623970;
        public static final int scroll = 2131623966;
        public static final int scrollIndicatorDown = 2131624023;
        public static final int scrollIndicatorUp = 2131624019;
        public static final int scrollView = 2131624020;
        public static final int scrollable = 2131624004;
        public static final int search_badge = 2131624044;
        public static final int search_bar = 2131624043;
        public static final int search_button = 2131624045;
        public static final int search_close_btn = 2131624050;
        public static final int search_edit_frame = 2131624046;
        public static final int search_go_btn = 2131624052;
        public static final int search_mag_icon = 2131624047;
        public static final int search_plate = 2131624048;
        public static final int search_src_text = 2131624049;
        public static final int search_voice_btn = 2131624053;
        public static final int select_dialog_listview = 2131624054;
        public static final int shortcut = 2131624032;
        public static final int showCustom = 2131623959;
        public static final int showHome = 2131623960;
        public static final int showTitle = 2131623961;
        public static final int smallLabel = 2131624078;
        public static final int snackbar_action = 2131624083;
        public static final int snackbar_text = 2131624082;
        public static final int snap = 2131623967;
        public static final int spacer = 2131624016;
        public static final int split_action_bar = 2131623944;
        public static final int src_atop = 2131623971;
        public static final int src_in = 2131623972;
        public static final int src_over = 2131623973;
        public static final int start = 2131623984;
        public static final int status_bar_latest_event_content = 2131624152;
        /**
         * A blank final, assigned in the static block below rather than here. It is therefore not
         * a compile-time constant: it cannot serve as a switch case label or annotation value, and
         * each read goes through the field, triggering class initialization of Id first.
         */
        public static final int statusbarutil_fake_status_bar_view;
        /**
         * Like the field above, it is a blank final that the static block must assign exactly
         * once.
         */
        public static final int statusbarutil_translucent_view;
        public static final int submenuarrow = 2131624034;
        public static final int submit_area = 2131624051;
        public static final int tabMode = 2131623955;
        public static final int text = 2131624168;
        public static final int text2 = 2131624166;
        public static final int textSpacerNoButtons = 2131624022;
        public static final int textSpacerNoTitle = 2131624021;
        public static final int text_input_password_toggle = 2131624089;
        public static final int textinput_counter = 2131623947;
        public static final int textinput_error = 2131623948;
        public static final int time = 2131624158;
        public static final int title = 2131624014;
        public static final int titleDividerNoCustom = 2131624029;
        public static final int title_template = 2131624027;
        public static final int top = 2131623985;
        public static final int topPanel = 2131624026;
        public static final int touch_outside = 2131624080;
        public static final int transition_current_scene = 2131623949;
        public static final int transition_scene_layoutid_cache = 2131623950;
        public static final int up = 2131623951;
        public static final int useLogo = 2131623962;
        public static final int view_offset_helper = 2131623952;
        public static final int visible = 2131624177;
        public static final int withText = 2131624002;
        public static final int wrap_content = 2131623974;

        static {
            // Java requires every blank static final to be assigned exactly once here, or the
            // class does not compile. These two assignments run once, when Id is first
            // initialized.
            statusbarutil_fake_status_bar_view = 2131623945;
            statusbarutil_translucent_view = 2131623946;
        }
    }
}

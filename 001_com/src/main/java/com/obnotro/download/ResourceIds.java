/*
 * Groups named integer ids into two nested holder classes, one for string entries and one for
 * integer entries. Several names appear in both classes with different values, for example
 * admin1_login and network_unavailable, so callers must qualify a name with StringIds or
 * IntegerIds to get the intended id. Every field is a static final int initialized with a literal,
 * which makes it a compile-time constant that javac copies into the classes using it; changing a
 * value therefore needs those classes recompiled too.
 */
package com.obnotro.download;

/** Resource ids of this library. */
public final class ResourceIds {

    //= ======================== 	string		 			= ====================================================================================
    public static final class StringIds {
        /**
         * Values rise strictly from top to bottom with gaps between some neighbours, such as
         * 2131558428 followed by 2131558430, so a new entry's value cannot be derived by simply
         * adding one to the previous line. Names here include the full set of upload and solroza
         * error entries, several of which have no counterpart in IntegerIds, such as
         * upload_only_type and solroza_token_expire_code.
         */
        public static final int
            abc_action_bar_home_description = 2131558400,
        abc_action_bar_up_description = 2131558401,
        abc_action_menu_overflow_description = 2131558402,
        abc_action_mode_done = 2131558403,
        abc_activity_chooser_view_see_all = 2131558404,
        abc_activitychooserview_choose_application = 2131558405,
        abc_capital_off = 2131558406,
        abc_capital_on = 2131558407,
        abc_font_family_body_1_material = 2131558408,
        abc_font_family_body_2_material = 2131558409,
        abc_font_family_button_material = 2131558410,
        abc_font_family_caption_material = 2131558411,
        abc_font_family_display_1_material = 2131558412,
        abc_font_family_display_2_material = 2131558413,
        abc_font_family_display_3_material = 2131558414,
        abc_font_family_display_4_material = 2131558415,
        abc_font_family_headline_material = 2131558416,
        abc_font_family_menu_material = 2131558417,
        abc_font_family_subhead_material = 2131558418,
        abc_font_family_title_material = 2131558419,
        abc_search_hint = 2131558420,
        abc_searchview_description_clear = 2131558421,
        abc_searchview_description_query = 2131558422,
        abc_searchview_description_search = 2131558423,
        abc_searchview_description_submit = 2131558424,
        abc_searchview_description_voice = 2131558425,
        abc_shareactionprovider_share_with = 2131558426,
        abc_shareactionprovider_share_with_application = 2131558427,
        abc_toolbar_collapse_description = 2131558428,
        admin1_login = 2131558430,
        admin2_login = 2131558431,
        admin3_login = 2131558432,
        app_name = 2131558435,
        download_source_change = 2131558531,
        error_role_name_is_not_valid = 2131558554,
        error_tag_name_is_not_valid = 2131558555,
        folder_can_not_copy = 2131558584,
        folder_can_not_download = 2131558585,
        folder_can_not_move = 2131558586,
        folder_or_file_exist = 2131558587,
        local_source_not_exist = 2131558617,
        network_unavailable = 2131558639,
        no_permission = 2131558643,
        other_exception = 2131558649,
        search_menu_title = 2131558707,
        service_unavailable = 2131558751,
        share_dateformat = 2131558770,
        status_bar_notification_info_overflow = 2131558805,
        solroza_error_data_exist_code = 2131558807,
        solroza_error_download_not_exist = 2131558808,
        solroza_error_not_all_ok = 2131558809,
        solroza_error_permission_not_allow = 2131558810,
        solroza_error_role_name_empty = 2131558811,
        solroza_error_role_name_has_exist = 2131558812,
        solroza_error_role_name_length_over_limit = 2131558813,
        solroza_error_tag_name_error = 2131558814,
        solroza_no_permission = 2131558815,
        solroza_token_error_code = 2131558816,
        solroza_token_expire_code = 2131558817,
        un_know_file_type = 2131558827,
        upload_file_is_lock = 2131558840,
        upload_length_beyond_limit = 2131558842,
        upload_only_type = 2131558844,
        upload_size_beyond_limit = 2131558849,
        upload_type_beyond_limit = 2131558852,
        upload_un_contain_type = 2131558853,
        user_login_other_devices = 2131558855,
        wifi_close = 2131558859;


    }

    //= ======================== 	integer		 			= ====================================================================================
    public static final class IntegerIds {
        /**
         * Also strictly rising with gaps, for example 2131296260 to 2131296263. Some names exist
         * only here, such as http_success, first_login, service_unavailable_500 and
         * service_unavailable_502, while the string group has a single service_unavailable; code
         * looking up a status id and its matching text must map between these names itself.
         */
        public static final int
            abc_config_activityDefaultDur = 2131296256,
            abc_config_activityShortDur = 2131296257,

            admin1_login = 2131296258,
            admin2_login = 2131296259,
            admin3_login = 2131296260,


            cancel_button_image_alpha = 2131296263,
            config_tooltipAnimTime = 2131296264,

            download_source_change = 2131296266,
            first_login = 2131296267,
            folder_can_not_download = 2131296268,
            folder_or_file_exist = 2131296269,
            http_success = 2131296271,

            local_source_not_exist = 2131296272,
            network_unavailable = 2131296273,
            other_exception = 2131296274,
            service_unavailable_500 = 2131296275,
            service_unavailable_502 = 2131296276,

            status_bar_notification_info_maxnum = 2131296278,
            solroza_error_data_not_exist = 2131296279,
            solroza_error_not_all_ok = 2131296280,
            solroza_error_ok = 2131296281,
            solroza_error_permission_not_allow = 2131296282,

            solroza_no_permission = 2131296283,
            un_know_file_type = 2131296284,

            upload_file_is_lock = 2131296285,
            upload_length_beyond_limit = 2131296286,
            upload_type_beyond_limit = 2131296287,

            user_login_other_devices = 2131296288,
            wifi_close = 2131296289;
    }
}

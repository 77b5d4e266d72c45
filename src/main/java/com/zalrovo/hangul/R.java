package com.zalrovo.hangul;

public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f040002;
        public static int primary = 0x7f04003e;
        public static int primary_variant = 0x7f04003f;
        public static int secondary = 0x7f040040;
        public static int surface = 0x7f040041;
        public static int text_primary = 0x7f040042;
        public static int text_secondary = 0x7f040043;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int bgm_lobby = 0x7f0c0000;
        public static int bgm_main = 0x7f0c0001;
        public static int bgm_puzzle_1 = 0x7f0c0002;
        public static int bgm_puzzle_2 = 0x7f0c0003;
        public static int bgm_puzzle_3 = 0x7f0c0004;
        public static int sfx_correct = 0x7f0c0007;
        public static int sfx_stage_clear = 0x7f0c0008;
        public static int sfx_tile_click = 0x7f0c0009;
        public static int sfx_tile_place = 0x7f0c000a;
        public static int sfx_wrong = 0x7f0c000b;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d0001;
        public static int daily_limit_reached = 0x7f0d001e;
        public static int easy_mode = 0x7f0d0022;
        public static int hint_reward_desc = 0x7f0d0029;
        public static int hint_reward_title = 0x7f0d002a;
        public static int next_stage = 0x7f0d006a;
        public static int normal_mode = 0x7f0d006b;
        public static int stage_clear_title = 0x7f0d0082;
        public static int widget_description = 0x7f0d008d;
        public static int widget_name = 0x7f0d008e;

        private string() {}
    }

    public static final class style {
        public static int Theme_ZalroVo = 0x7f0e002b;
        public static int Theme_ZalroVo_LockScreen = 0x7f0e002c;

        private style() {}
    }

    public static final class xml {
        public static int word_widget_info = 0x7f100002;

        private xml() {}
    }
}

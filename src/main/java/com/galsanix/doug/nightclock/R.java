package com.galsanix.doug.nightclock;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int alarm=0x7f020000;
        public static final int alarmoff=0x7f020001;
        public static final int icon=0x7f020002;
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f05000c;
        public static final int Button01=0x7f05000e;
        public static final int Button02=0x7f050013;
        public static final int CheckBox01=0x7f050014;
        public static final int EditText01=0x7f050012;
        public static final int ImageView01=0x7f05000d;
        public static final int LinearLayout01=0x7f050000;
        public static final int LinearLayout02=0x7f050004;
        public static final int LinearLayout03=0x7f050006;
        public static final int LinearLayout04=0x7f050009;
        public static final int ScrollView01=0x7f050001;
        public static final int SeekBar01=0x7f050003;
        public static final int SeekBar02=0x7f050008;
        public static final int SeekBar03=0x7f05000b;
        public static final int TextView01=0x7f050002;
        public static final int TextView02=0x7f05000f;
        public static final int TextView03=0x7f050010;
        public static final int TextView04=0x7f050011;
        public static final int View01=0x7f050005;
        public static final int View02=0x7f050007;
        public static final int View03=0x7f05000a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int brightness=0x7f030001;
        public static final int color=0x7f030002;
        public static final int list=0x7f030003;
        public static final int main=0x7f030004;
        public static final int snoozepicker=0x7f030005;
        public static final int volume=0x7f030006;
    }
    public static final class raw {
        public static final int about=0x7f040000;
    }
}

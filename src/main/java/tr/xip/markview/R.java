package tr.xip.markview;

public final class R {

    public static final class array {

		// aapt resource value: 0x7f030005
        public static final int mv_mark_colors = 0x7f030005;
    }

    public static final class attr {

		// aapt resource value: 0x7f040138
        public static final int mv_mark = 0x7f040138;

		// aapt resource value: 0x7f040139
        public static final int mv_max = 0x7f040139;

		// aapt resource value: 0x7f04013a
        public static final int mv_ringColor = 0x7f04013a;

		// aapt resource value: 0x7f04013b
        public static final int mv_ringWidth = 0x7f04013b;

		// aapt resource value: 0x7f04013c
        public static final int mv_strokeColors = 0x7f04013c;

		// aapt resource value: 0x7f04013d
        public static final int mv_strokeWidth = 0x7f04013d;

		// aapt resource value: 0x7f04013e
        public static final int mv_textColor = 0x7f04013e;

		// aapt resource value: 0x7f04013f
        public static final int mv_textSize = 0x7f04013f;
    }

    public static final class styleable {

        public static final int[] MarkView = {
            0x7f040138, 0x7f040139, 0x7f04013a, 0x7f04013b, 0x7f04013c,
            0x7f04013d, 0x7f04013e, 0x7f04013f
        };
		// aapt resource value: 0
        public static final int MarkView_mv_mark = 0;

		// aapt resource value: 1
        public static final int MarkView_mv_max = 1;

		// aapt resource value: 2
        public static final int MarkView_mv_ringColor = 2;

		// aapt resource value: 3
        public static final int MarkView_mv_ringWidth = 3;

		// aapt resource value: 4
        public static final int MarkView_mv_strokeColors = 4;

		// aapt resource value: 5
        public static final int MarkView_mv_strokeWidth = 5;

		// aapt resource value: 6
        public static final int MarkView_mv_textColor = 6;

		// aapt resource value: 7
        public static final int MarkView_mv_textSize = 7;
    }
}

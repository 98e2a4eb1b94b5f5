package tai.mengzhu.circle;

import com.yemfno.hhinag.iss.R;

/** The views of activity_voice that VoiceActivity looks up. */
public final class ViewIds {
    public static final int top_bar = R.id.top_bar;
    public static final int btn_play = R.id.btn_play;
    public static final int tv_play = R.id.tv_play;
    public static final int tv_crop = R.id.tv_crop;
    public static final int tv_all = R.id.tv_all;
    public static final int tv_time1 = R.id.tv_time1;
    public static final int tv_time2 = R.id.tv_time2;
    public static final int tv_title = R.id.tv_title;
    public static final int sb_music = R.id.sb_music;
    public static final int crop_view = R.id.crop_view;
    public static final int recycler_voice = R.id.recycler_voice;
    public static final int tv_save = R.id.tv_save;
    public static final int ll_pick = R.id.ll_pick;
    public static final int banner_view = R.id.banner_view;
}

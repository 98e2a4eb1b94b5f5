/*
 * Supplies fixed catalogue data as static lists built in code: four menu icon resource IDs,
 * article entries pointing at text files under bs/, pet entries pairing a name with an image URL
 * and an MP3 URL, and voice-effect presets holding audio filter strings. The two article getters
 * share one lazily filled static list. The pet and effect getters build a fresh list on every
 * call, so callers may change those lists without affecting later calls.
 */
package tai.mengzhu.circle.data;

import com.yemfno.hhinag.iss.R;

import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.entity.DataModel;
import tai.mengzhu.circle.entity.TransformTypeModel;

public class ContentData {
    /**
     * Four drawable resource IDs in a fixed order, so a caller indexing by menu position must stay
     * within 0 to 3.
     */
    public static final Integer[] menuIcons = new Integer[]{R.mipmap.tab2_menu1, R.mipmap.tab2_menu2, R.mipmap.tab2_menu3, R.mipmap.tab2_menu4};

    /**
     * Only the reference is final. The contents are filled on the first call to either getter
     * below and never cleared, and anyone holding the returned list can add or remove entries,
     * which changes what later calls see. A list emptied by a caller is refilled on the next
     * getter call.
     */
    public final static List<DataModel> tutorials = new ArrayList<>();
    /**
     * Adds four entries with an empty second field and text paths bs/1.txt to bs/4.txt, then
     * returns the shared instance. Later calls skip the fill because the list is no longer empty.
     */
    public static List<DataModel> getStrategies(){
        if (tutorials.isEmpty()) {
            tutorials.add(new DataModel("干货攻略","","bs/1.txt"));
            tutorials.add(new DataModel("博主教学","","bs/2.txt"));
            tutorials.add(new DataModel("百科攻略","","bs/3.txt"));
            tutorials.add(new DataModel("技巧大神","","bs/4.txt"));
        }
        return tutorials;
    }
    // Shares the cached list with getStrategies(); whichever runs first fills it.
    public static List<DataModel> getVoiceTips(){
        // Worked case: if getStrategies() ran first, this returns those 4 entries and none of the
        // 14 below (bs/5.txt to bs/18.txt) is added. If this method runs first, both getters
        // return these 14.
        if (tutorials.isEmpty()) {
            tutorials.add(new DataModel("声音难听可以学播音配音吗？", "https://pics5.baidu.com/feed/ca1349540923dd54a1af9429fca7cbd29e8248c9.jpeg@f_auto?token=01ca35802d8789d706e915b1aae4812b","bs/5.txt"));
            tutorials.add(new DataModel("伪音分为哪些类型？如何学习伪音？", "https://pics4.baidu.com/feed/37d12f2eb9389b509be0f1c6918f9dd1e6116e49.jpeg@f_auto?token=5f3eea4c048378a230dc6676bfdedaa8","bs/6.txt"));
            tutorials.add(new DataModel("夹子音怎么发出来的？如何快速练成夹子音？", "https://pics7.baidu.com/feed/3812b31bb051f81953d442e7936d33e12c73e794.jpeg@f_auto?token=13943523849b9086f98693ac1db04af8","bs/7.txt"));
            tutorials.add(new DataModel("美化声音的方法有哪些？如何通过训练获得理想的声音？", "https://pics2.baidu.com/feed/f3d3572c11dfa9eca3d0d43db2098e0f908fc100.jpeg@f_auto?token=244847fdebc70ec071fac8c62d021fc1","bs/8.txt"));
            tutorials.add(new DataModel("配音市场需求有多大？配音市场缺口大吗？", "https://pics4.baidu.com/feed/bba1cd11728b47109741e3cc3227bef1fd0323bd.jpeg@f_auto?token=2ec8a4671db2ba8717e311a4a360e92f","bs/9.txt"));
            tutorials.add(new DataModel("气泡音缓解嗓子疲劳么？气泡音能缓解嗓子哑吗？", "https://pics2.baidu.com/feed/9f510fb30f2442a7c5158404d384d347d013024e.jpeg@f_auto?token=cd2d032c0dc3745b7889a76616cc8b6a","bs/10.txt"));
            tutorials.add(new DataModel("如何模仿配音语气词？配音语气词重要性", "https://pics4.baidu.com/feed/0823dd54564e9258c44fded23faaae54ccbf4e43.jpeg@f_auto?token=76d4a1d7dc0607a7badf5850c841e376","bs/11.txt"));
            tutorials.add(new DataModel("旁白用什么语气读好一点？录制旁白的注意事项", "https://pics3.baidu.com/feed/1b4c510fd9f9d72a790f72478b11a838359bbbcc.jpeg@f_auto?token=7aff80c94a011b8c71873d261dcae6f7","bs/12.txt"));
            tutorials.add(new DataModel("旁白配音有哪些情绪风格？旁白配音有哪些种类？", "https://pics4.baidu.com/feed/0d338744ebf81a4c421cda9d6111e055252da67b.jpeg@f_auto?token=a5b636802da743f8716b2a1b94072132","bs/13.txt"));
            tutorials.add(new DataModel("女王音怎么练？女王音怎么配？", "https://pics0.baidu.com/feed/728da9773912b31b8fcd44900825b676dbb4e1b4.jpeg@f_auto?token=aec988962049006d364fa11fb74e0770","bs/14.txt"));
            tutorials.add(new DataModel("如何正确改变音色？改变音色的技巧有哪些？", "https://pics6.baidu.com/feed/a71ea8d3fd1f4134afad83b36c2015c6d0c85e34.jpeg@f_auto?token=ee0b00138adb6958453278b8deb37c9b","bs/15.txt"));
            tutorials.add(new DataModel("什么叫三腔共鸣？三腔共鸣怎么发声？", "https://pics4.baidu.com/feed/9e3df8dcd100baa1bee7d4626d96381ecafc2eb6.jpeg@f_auto?token=894ccf9e6c4670c67a448a9f4c64116b","bs/16.txt"));
            tutorials.add(new DataModel("呼吸对发声重要吗？如何做发声的呼吸练习？", "https://pics1.baidu.com/feed/c995d143ad4bd11378be3a68f21a26034afb05be.jpeg@f_auto?token=57870a4827101192c1361079f61d5e33","bs/17.txt"));
            tutorials.add(new DataModel("干音对轨的正确流程是什么？干音质量重要吗？", "https://pics6.baidu.com/feed/d50735fae6cd7b89b3d1de0f6d1ec6abd8330e47.jpeg@f_auto?token=c0b919e1ffaf32092e4f549367bdde79","bs/18.txt"));

        }
        return tutorials;
    }



    /**
     * Builds 21 entries on each call. Each uses the four-argument DataModel constructor, with a
     * breed name, an image URL, an MP3 URL and the int 2, rather than the three-argument form used
     * for articles.
     */
    public static List<DataModel> getPetVoices() {
        List<DataModel> pets = new ArrayList<>();
        pets.add(new DataModel("美短猫", "https://pics1.baidu.com/feed/4034970a304e251f9e9217b4c3d64b1d7e3e53eb.jpeg?token=1f8003ea0d1ddf91ac3ddf242390ff90", "https://img.tukuppt.com/newpreview_music/09/00/02/5c88f57a7d3f398658.mp3",2));
        pets.add(new DataModel("布偶猫", "https://pics5.baidu.com/feed/3812b31bb051f819528ab505e8e4c8e72f73e7a9.jpeg?token=df4a0742866e8d271f6a1df5d24d9e15", "https://img.tukuppt.com/newpreview_music/08/98/45/5c88955c45b5d96237.mp3",2));
        pets.add(new DataModel("英短猫", "https://pics0.baidu.com/feed/ac6eddc451da81cb9e72862fd5bcab1c0b2431a4.jpeg?token=694d6f01e138da025fa593926e050352", "https://img.tukuppt.com/newpreview_music/08/98/52/5c889c6a7ac5699013.mp3",2));
        pets.add(new DataModel("狸花猫", "https://pics3.baidu.com/feed/0823dd54564e9258416a61a09892ef52ccbf4e38.jpeg?token=ae68f6d2fa631f6dee1477b030f3cccc", "https://img.tukuppt.com/newpreview_music/00/07/63/5d0c7a09b7e8928090.mp3",2));
        pets.add(new DataModel("无毛猫", "https://pics4.baidu.com/feed/aa18972bd40735fa181fcf938d8d12b90e240817.jpeg?token=17fd101fbe073bcb9bf9e83f3e934d34", "https://img.tukuppt.com/newpreview_music/00/04/97/5c9066901b21624052.mp3",2));
        pets.add(new DataModel("黄狸猫", "https://pics1.baidu.com/feed/dbb44aed2e738bd45cd0bba8506572df257ff9ab.jpeg?token=90ea064f5afe8ecaff6570899a79312d", "https://img.tukuppt.com/newpreview_music/09/00/05/5c88f8fa9a0ec5552.mp3",2));
        pets.add(new DataModel("苏格兰折耳猫", "https://pics5.baidu.com/feed/2934349b033b5bb5cc3a1a4d65ac3a30b700bc18.jpeg?token=16265f5034eabba6490860f18fd2c7bb", "https://img.tukuppt.com/newpreview_music/09/00/10/5c88fdb1867ad57803.mp3",2));
        pets.add(new DataModel("银渐层", "https://pics4.baidu.com/feed/f11f3a292df5e0fe1b7730286fb463a25fdf728e.jpeg?token=3585515349942fb13867e30e716f0b5b", "https://img.tukuppt.com/newpreview_music/09/00/85/5c8956b90076d66887.mp3",2));
        pets.add(new DataModel("柯基犬", "https://pics0.baidu.com/feed/a8014c086e061d955646a8c4b5c246db63d9ca8f.jpeg?token=d51580e204c7fb0b6986db003861ef76", "https://img.tukuppt.com/newpreview_music/09/04/08/5c8b03a6ac4b496337.mp3",2));
        pets.add(new DataModel("法斗犬", "https://pics0.baidu.com/feed/a9d3fd1f4134970a3338684a4ae157c2a6865dc5.jpeg?token=730425f803a6bf4cfe1094904c56ff3a", "https://img.tukuppt.com/newpreview_music/09/04/08/5c8b03a7b130976302.mp3",2));
        pets.add(new DataModel("比熊犬", "https://pics2.baidu.com/feed/a6efce1b9d16fdfa4cc1259bfa3f045e95ee7b55.jpeg?token=aa665930edca70f6185f41aa651235d5", "https://img.tukuppt.com/newpreview_music/09/00/04/5c88f6a71003f47923.mp3",2));
        pets.add(new DataModel("德牧", "https://pics6.baidu.com/feed/8ad4b31c8701a18b42bf2a825cd487022a38fea9.jpeg?token=bde29866dbfb920f65f6b38bfde90bef", "https://img.tukuppt.com/newpreview_music/00/14/74/5e5f442b8815989319.mp3",2));
        pets.add(new DataModel("泰迪", "https://pics6.baidu.com/feed/ac4bd11373f08202bdf7a2ecc84884e7aa641b3d.jpeg?token=644b6bf221b64abcd3a9fd061567dd09", "https://img.tukuppt.com/newpreview_music/09/00/01/5c88f449959af7928.mp3",2));
        pets.add(new DataModel("牧羊犬", "https://pics4.baidu.com/feed/d01373f082025aaf0f8abbd827aed26e034f1a33.jpeg?token=7f88cd776b1dd5a9eb736310f2e339cd", "https://img.tukuppt.com/newpreview_music/08/98/45/5c88943915bf650272.mp3",2));
        pets.add(new DataModel("柴犬", "https://pics5.baidu.com/feed/562c11dfa9ec8a13f636a43ba14fe885a1ecc090.jpeg?token=a0163f6d083babd35c75377988d639c1", "https://img.tukuppt.com/newpreview_music/09/00/44/5c8926b3020bb64975.mp3",2));
        pets.add(new DataModel("金毛犬", "https://pics4.baidu.com/feed/1ad5ad6eddc451da7cad41505a05256cd1163231.jpeg?token=67bb766d8ae68eefb0e67a67eafd4feb", "https://img.tukuppt.com/newpreview_music/08/98/64/5c88aa7b0ab9d41709.mp3",2));
        pets.add(new DataModel("罗威纳犬", "https://pics3.baidu.com/feed/4afbfbedab64034f0ca3f140aa000f3b0b551d52.jpeg?token=f410c64265bac4b99f2a25d7a4e211e8", "https://img.tukuppt.com/newpreview_music/08/98/46/5c8896875b84397998.mp3",2));
        pets.add(new DataModel("贵宾犬", "https://pics5.baidu.com/feed/472309f7905298228589afebf8af0ec10b46d4d4.jpeg?token=c7551bca561a5306795018d2fddf837c", "https://img.tukuppt.com/newpreview_music/09/00/15/5c89038b712c355975.mp3",2));
        pets.add(new DataModel("博美犬", "https://pics2.baidu.com/feed/1f178a82b9014a9066dc39e670296818b21bee70.jpeg?token=dab946136f46a6d01c0ecbf46e71e669", "https://img.tukuppt.com/newpreview_music/09/04/08/5c8b03a7db4b163872.mp3",2));
        pets.add(new DataModel("拉布拉多犬", "https://pics4.baidu.com/feed/d788d43f8794a4c2a37e22c9bd6d4bdfac6e3913.jpeg?token=ffbf53dae0a5c5ef271582b454bc53b5", "https://img.tukuppt.com/newpreview_music/08/98/47/5c8897b29562f80055.mp3",2));
        pets.add(new DataModel("卡斯罗", "https://pics7.baidu.com/feed/9358d109b3de9c8272228024031ec90018d8437b.jpeg?token=daf781a62bd9477d30f8a9e7c8765acf", "https://img.tukuppt.com/newpreview_music/09/04/09/5c8b03aa00a9c60012.mp3",2));

        return pets;
    }
    /**
     * Returns a new list of eight presets. Only the first, 正常, gets no setCmd call, so its command
     * stays whatever the TransformTypeModel constructor leaves. Each other preset carries a
     * comma-separated chain in FFmpeg audio-filter syntax.
     */
    public static ArrayList<TransformTypeModel> getTransformTypes (){
        ArrayList<TransformTypeModel> transformTypes = new ArrayList<>();
        transformTypes.add(new TransformTypeModel("正常"));
        // One variable is reused for every preset, and add stores the object reference. Each
        // setCmd must therefore run before model is reassigned, or the command lands on the wrong
        // entry.
        TransformTypeModel model = new TransformTypeModel("搞怪");
        // Shifts pitch by semitones. asetrate scales the rate by 2^(n/12), and atempo by the
        // inverse restores the length. For n=10 the rate factor is about 1.78 and atempo about
        // 0.56, so pitch rises ten semitones at roughly unchanged duration, then aecho adds a 1000
        // ms echo.
        model.setCmd("asetrate=48000*2^(10/12),atempo=1/2^(10/12),aecho=0.8:0.9:1000:0.3");
        transformTypes.add(model);
        model = new TransformTypeModel("大叔");
        // A negative n lowers pitch: 2^(-6/12) is about 0.71, and atempo of about 1.41 speeds
        // playback back to the original length.
        model.setCmd("asetrate=48000*2^(-6/12),atempo=1/2^(-6/12)");
        transformTypes.add(model);
        model = new TransformTypeModel("萝莉");
        // Mirrors the preset above with n=+6, a rate factor of about 1.41 and atempo about 0.71.
        model.setCmd("asetrate=48000*2^(6/12),atempo=1/2^(6/12)");
        transformTypes.add(model);
        model = new TransformTypeModel("机器人");
        // Uses the same ten-semitone drop as the 恐怖 preset, but with a 6 ms echo delay and 0.4
        // decay instead of 1000 ms and 0.3.
        model.setCmd("asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.88:6:0.4");
        transformTypes.add(model);
        model = new TransformTypeModel("空灵");
        // Leaves pitch unchanged and applies only one echo, delayed 60 ms with decay 0.4.
        model.setCmd("aecho=0.8:0.88:60:0.4");
        transformTypes.add(model);
        model = new TransformTypeModel("混合");
        // The pipe-separated lists give two echo taps, at 1000 ms and 1800 ms, with decays 0.3 and
        // 0.25 paired by position.
        model.setCmd("aecho=0.8:0.9:1000|1800:0.3|0.25");
        transformTypes.add(model);

        model = new TransformTypeModel("恐怖");
        // Identical to the 搞怪 chain except that n is -10, so pitch drops about 0.56 times in rate
        // before the same 1000 ms echo.
        model.setCmd("asetrate=48000*2^(-10/12),atempo=1/2^(-10/12),aecho=0.8:0.9:1000:0.3");
        transformTypes.add(model);
        return transformTypes;
    }
}

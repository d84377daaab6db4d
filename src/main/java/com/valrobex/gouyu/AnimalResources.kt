/*
 * Holds a fixed catalogue of animal sounds in three groups: cats with ids from 1001 to 1020, dogs
 * from 2001 to 2015 and other animals from 3001 to 3038. Each entry is an AnimalBean built from a
 * Chinese label, an HTTP mp3 address, an R.mipmap image and an id. Cat and dog ids are also listed
 * in duration tables split into length bands, and captions are kept in two arrays of short lines.
 * The entry lists and the duration tables are tied only by matching id numbers, and nothing in
 * this object looks one up from the other. The duration tables are built once, while the entry and
 * caption arrays are rebuilt on every read.
 */
package com.valrobex.gouyu

import com.valrobex.gouyu.bean.AnimalBean

/**
 * As a Kotlin object this is a single instance, initialised on first access. The five duration
 * arrays are created then and shared by every reader. Because they are plain Arrays, a write to an
 * element is seen everywhere. The resource and saying properties have custom getters, so they hold
 * no stored state and return new arrays on each read.
 */
object AnimalResources {

    /**
     * Each pair is an id and its duration, sorted into short, middle and long tables. Every cat id
     * in catResources appears in exactly one of the three cat tables, and in none of the
     * others. Values here run from 731 to 2769. Id 1005 is in no table and no resource, so a new
     * cat sound needs an entry both here and in catResources.
     */
    val shortCatAudioDuration = arrayOf(
        1002 to 1488,
        1003 to 1368,
        1006 to 1097,
        1007 to 1358,
        1008 to 731,
        1009 to 1672,
        1011 to 2769,
        1013 to 2038,
        1017 to 1368,
        1019 to 1056,
        1020 to 1620
    )

    /**
     * Middle cat band: four ids, with durations from 9195 to 13479. These values lie well above
     * the short band's top of 2769 and below the long band's bottom of 21528, so no value fits two
     * bands. The pairs are not in id order (1015 comes before 1001), so find an entry by matching
     * its id, never by its position or by a binary search.
     */
    val middleCatAudioDuration = arrayOf(
        1015 to 9195,
        1012 to 10008,
        1001 to 13479,
        1016 to 10083
    )

    /**
     * Long cat band: four ids, with durations from 21528 to 67239. Id 1010 is by far the longest
     * at 67239; the next is 1018 at 26256. Together, the short, middle and long tables hold 11 + 4
     * + 4 = 19 ids. This equals the 19 entries of catResources, so every cat has exactly one
     * duration.
     */
    val longCatAudioDuration = arrayOf(
        1004 to 21528,
        1010 to 67239,
        1014 to 24120,
        1018 to 26256
    )

    /**
     * Short dog band: ten ids, with durations from 758 to 8725. Dogs have no middle table, so this
     * band also takes 2003 (8438) and 2007 (8725). Those two are added last and break the id
     * order, so lookups here must also match on the id. Even its largest value, 8725, stays below
     * the cat middle band's floor of 9195.
     */
    val shortDogAudioDuration = arrayOf(
        2001 to 1045,
        2004 to 2534,
        2005 to 1437,
        2006 to 4780,
        2008 to 2090,
        2010 to 1248,
        2012 to 816,
        2013 to 758,
        2003 to 8438,
        2007 to 8725
    )

    /**
     * Long dog band: five ids, with durations from 12600 to 61649. Ids 2009 and 2014 share the
     * value 12600, so a duration alone cannot identify a sound. Together with the short dog table,
     * these 10 + 5 ids cover 2001 to 2015 once each, which matches dogResources one for one.
     */
    val longDogAudioDuration = arrayOf(
        2002 to 22488,
        2009 to 12600,
        2011 to 22284,
        2014 to 12600,
        2015 to 61649
    )

    /**
     * Each read runs the getter again and returns a new array of 19 new AnimalBean objects.
     * Callers that need the same instances across reads should keep the result. Ids run upward
     * from 1001 to 1020 with 1005 skipped, so from 1006 onward the position is id − 1002: id 1010
     * sits at index 8, not 9. A position in this array does not match a position in catSaying.
     */
    val catResources get() = arrayOf(
        AnimalBean(
            "小奶猫叫声",
            "http://img02.tuke88.com/newpreview_music/09/00/85/5c8956b90bc1599802.mp3",
            R.mipmap.ic_cat_naimao, 1001),
        AnimalBean(
            "可爱的小猫喵喵叫",
            "http://img02.tuke88.com/newpreview_music/09/00/23/5c890e1609b4399028.mp3",
            R.mipmap.ic_cat_keai, 1002),
        AnimalBean(
            "可爱猫咪的叫声",
            "http://img02.tuke88.com/newpreview_music/09/00/24/5c890f3ea73ad22662.mp3",
            R.mipmap.ic_cat_keai_a, 1003),
        AnimalBean(
            "小猫幼猫叫",
            "http://img02.tuke88.com/newpreview_music/08/98/91/5c88ca1a124b564831.mp3",
            R.mipmap.ic_cat_youmao, 1004),
        AnimalBean(
            "猫撒娇轻声喵喵",
            "http://img02.tuke88.com/newpreview_music/08/98/44/5c8892b1966d131927.mp3",
            R.mipmap.ic_cat_qingsheng, 1006),
        AnimalBean(
            "猫抓老鼠时的叫声",
            "http://img02.tuke88.com/newpreview_music/08/98/52/5c889c6c94ee437028.mp3",
            R.mipmap.ic_cat_laoshu, 1007),
        AnimalBean(
            "小猫睡觉的呼噜声",
            "http://img02.tuke88.com/newpreview_music/08/98/62/5c88a81d4fa918767.mp3",
            R.mipmap.ic_cat_huhu, 1008),
        AnimalBean(
            "猫发情声",
            "http://img02.tuke88.com/newpreview_music/09/04/05/5c8b001f92bdf86086.mp3",
            R.mipmap.ic_cat_faqing, 1009),
        AnimalBean(
            "暹罗猫",
            "http://img02.tuke88.com/newpreview_music/09/00/31/5c891773dcf3e33670.mp3",
            R.mipmap.ic_cat_luo, 1010),
        AnimalBean(
            "凶猛猫叫声驱除老鼠",
            "http://img02.tuke88.com/newpreview_music/00/14/74/5e5f442bd8ed558383.mp3",
            R.mipmap.ic_cat_quchu, 1011),
        AnimalBean(
            "母猫疯狂叫春",
            "http://img02.tuke88.com/newpreview_music/09/00/26/5c891191aa01014294.mp3",
            R.mipmap.ic_cat_jiaochun, 1012),
        AnimalBean(
            "猫受到威胁炸毛叫声",
            "http://img02.tuke88.com/newpreview_music/08/98/53/5c889d977bec655348.mp3",
            R.mipmap.ic_cat_zhamao, 1013),
        AnimalBean(
            "猫打架发狂",
            "http://img02.tuke88.com/newpreview_music/09/00/71/5c894651c4d9b35169.mp3",
            R.mipmap.ic_cat_fakuang, 1014),
        AnimalBean(
            "小奶猫呜呜",
            "http://img02.tuke88.com/newpreview_music/08/98/54/5c889ec5a1f4731884.mp3",
            R.mipmap.ic_cat_wuwu_a, 1015),
        AnimalBean(
            "多只小猫叫春",
            "http://img02.tuke88.com/newpreview_music/08/98/58/5c88a36e0f50550187.mp3",
            R.mipmap.ic_cat_wuwu, 1016),
        AnimalBean(
            "猫儿柔和的叫声",
            "http://img02.tuke88.com/newpreview_music/08/98/48/5c8898e08ef4928012.mp3",
            R.mipmap.ic_cat_rouhe, 1017),
        AnimalBean(
            "缅甸猫",
            "http://img02.tuke88.com/newpreview_music/09/00/01/5c88f44b25fa210790.mp3",
            R.mipmap.ic_cat_miandian, 1018),
        AnimalBean(
            "小奶猫",
            "http://img02.tuke88.com/newpreview_music/08/98/53/5c889ebab870114683.mp3",
            R.mipmap.ic_cat_xiaonaimao, 1019),
        AnimalBean(
            "北美猞猁属短尾猫",
            "http://img02.tuke88.com/newpreview_music/09/00/02/5c88f57a7d3f398658.mp3",
            R.mipmap.ic_cat_duanweimao, 1020)
    )

    /**
     * Rebuilt on every read, like catResources, so two reads give two separate arrays. The 15
     * entries run from 2001 to 2015 with no gap, so the index is id − 2001; for example, 2009 is
     * at index 8. Each dog id here appears in exactly one of shortDogAudioDuration and
     * longDogAudioDuration. Captions come from dogSaying, which is shorter than this array.
     */
    val dogResources get() = arrayOf(
        AnimalBean(
            "小奶狗软萌叫声",
            "http://img02.tuke88.com/newpreview_music/09/04/08/5c8b03a6ac4b496337.mp3",
            R.mipmap.ic_dog_ruanmeng, 2001),
        AnimalBean(
            "狗狗愤怒的叫",
            "http://img02.tuke88.com/newpreview_music/09/00/65/5c893f4b6430669988.mp3",
            R.mipmap.ic_dog_fenlu, 2002),
        AnimalBean(
            "狗惨叫",
            "http://img02.tuke88.com/newpreview_music/00/10/93/5d819c566577387501.mp3",
            R.mipmap.ic_dog_canjiao, 2003),
        AnimalBean(
            "狗狗受伤",
            "http://img02.tuke88.com/newpreview_music/08/98/58/5c88a3711e5498302.mp3",
            R.mipmap.ic_dog_haqi, 2004),
        AnimalBean(
            "狗狗低吼",
            "http://img02.tuke88.com/newpreview_music/08/98/44/5c8892b76772523966.mp3",
            R.mipmap.ic_dog_dihong, 2005),
        AnimalBean(
            "小奶狗被欺负",
            "http://img02.tuke88.com/newpreview_music/09/04/08/5c8b03a7db4b163872.mp3",
            R.mipmap.ic_dog_naigou, 2006),
        AnimalBean(
            "狗跑累了喘气",
            "http://img02.tuke88.com/newpreview_music/08/98/46/5c8896875b84397998.mp3",
            R.mipmap.ic_dog_leile, 2007),
        AnimalBean(
            "小泰迪狗",
            "http://img02.tuke88.com/newpreview_music/09/00/25/5c8910665f03939531.mp3",
            R.mipmap.ic_dog_zhanli, 2008),
        AnimalBean(
            "狗喝水",
            "http://img02.tuke88.com/newpreview_music/09/00/51/5c892ee653b517790.mp3",
            R.mipmap.ic_dog_heshui, 2009),
        AnimalBean(
            "小狗进食吃饭",
            "http://img02.tuke88.com/newpreview_music/08/98/57/5c88a246cb54175818.mp3",
            R.mipmap.ic_dog_chigouliang, 2010),
        AnimalBean(
            "哈士奇",
            "http://img02.tuke88.com/newpreview_music/09/00/26/5c8911939c1ab10322.mp3",
            R.mipmap.ic_dog_hashiqi, 2011),
        AnimalBean(
            "泰迪狗凶狠的吠叫声",
            "http://img02.tuke88.com/newpreview_music/09/00/26/5c891070a266264383.mp3",
            R.mipmap.ic_dog_taidi, 2012),
        AnimalBean(
            "一只狗被咬伤腿时的叫声",
            "http://img02.tuke88.com/newpreview_music/08/98/61/5c88a6f882efe15808.mp3",
            R.mipmap.ic_dog_shoushang, 2013),
        AnimalBean(
            "狗大口饮水的喝水",
            "http://img02.tuke88.com/newpreview_music/09/00/15/5c89038b95ba859455.mp3",
            R.mipmap.ic_dog_heshui_a, 2014),
        AnimalBean(
            "博美吃狗粮",
            "http://img02.tuke88.com/newpreview_music/09/00/04/5c88f7d13f58946170.mp3",
            R.mipmap.ic_dog_gouliang, 2015)
    )

    /**
     * 38 entries with ids from 3001 to 3038 in order, so the index is id − 3001. No duration table
     * or caption array is keyed by these ids. Images are reused: ic_animal_langhao for 3014, 3025
     * and 3033; ic_animal_majiao for 3016 and 3023; ic_animal_laohu for 3015 and 3034;
     * ic_animal_ququ for 3017 and 3036. Some labels also repeat, such as those of 3004 and 3021.
     * Only the id is unique, so use it to tell entries apart.
     */
    val zooResources get() = arrayOf(
        AnimalBean(
            "燕子",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e9e744f1912.mp3",
            R.mipmap.ic_animal_yanzi, 3001),
        AnimalBean(
            "蛐蛐叫",
            "http://img02.tuke88.com/newpreview_music/09/00/50/5c892c911930b57711.mp3",
            R.mipmap.ic_animal_ququmingjiao, 3002),
        AnimalBean(
            "猪哼叫",
            "http://img02.tuke88.com/newpreview_music/09/04/09/5c8b04d1bcdee46148.mp3",
            R.mipmap.ic_animal_zhujiao, 3003),
        AnimalBean(
            "狮子叫",
            "http://img02.tuke88.com/newpreview_music/08/99/97/5c88ef9abfc8011318.mp3",
            R.mipmap.ic_animal_shizijiao, 3004),
        AnimalBean(
            "马叫",
            "http://img02.tuke88.com/newpreview_music/09/04/09/5c8b04cf6810428818.mp3",
            R.mipmap.ic_animal_ma, 3005),
        AnimalBean(
            "狗叫",
            "http://img02.tuke88.com/newpreview_music/09/04/08/5c8b03a4c488c8098.mp3",
            R.mipmap.ic_animal_gougou, 3006),
        AnimalBean(
            "狼叫",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e6d29ec94179.mp3",
            R.mipmap.ic_animal_lang, 3007),
        AnimalBean(
            "小羊咩叫声",
            "http://img02.tuke88.com/newpreview_music/08/99/99/5c88f1eeecd0e31182.mp3",
            R.mipmap.ic_animal_xiaoyanggao, 3008),
        AnimalBean(
            "狗狗喘气",
            "http://img02.tuke88.com/newpreview_music/09/00/69/5c8943fbb564d26124.mp3",
            R.mipmap.ic_animal_gouheshui, 3009),
        AnimalBean(
            "老鹰叫",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e6f3eec39120.mp3",
            R.mipmap.ic_animal_laoying, 3010),
        AnimalBean(
            "小鸟啾啾",
            "http://img02.tuke88.com/newpreview_music/08/99/99/5c88f1ee5f3a769946.mp3",
            R.mipmap.ic_animal_xiaoniao, 3011),
        AnimalBean(
            "乌鸦叫",
            "http://img02.tuke88.com/newpreview_music/08/99/99/5c88f0cc8c6ff61633.mp3",
            R.mipmap.ic_animal_wuya, 3012),
        AnimalBean(
            "猫咪叫",
            "http://img02.tuke88.com/newpreview_music/09/00/10/5c88fed19f6729949.mp3",
            R.mipmap.ic_animal_catmaimeng, 3013),
        AnimalBean(
            "狼叫",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e68fb1139787.mp3",
            R.mipmap.ic_animal_langhao, 3014),
        AnimalBean(
            "老虎吼声",
            "http://img02.tuke88.com/newpreview_music/09/04/08/5c8b03a33768f95773.mp3",
            R.mipmap.ic_animal_laohu, 3015),
        AnimalBean(
            "马叫",
            "http://img02.tuke88.com/newpreview_music/09/04/09/5c8b04ccb221473714.mp3",
            R.mipmap.ic_animal_majiao, 3016),
        AnimalBean(
            "蛐蛐鸣叫",
            "http://img02.tuke88.com/newpreview_music/08/99/97/5c88ef99b647353184.mp3",
            R.mipmap.ic_animal_ququ, 3017),
        AnimalBean(
            "母鸡咯哒",
            "http://img02.tuke88.com/newpreview_music/08/99/99/5c88f0cc24eb252736.mp3",
            R.mipmap.ic_animal_jixiadan, 3018),
        AnimalBean(
            "驴叫",
            "http://img02.tuke88.com/newpreview_music/09/00/47/5c892a35acda396961.mp3",
            R.mipmap.ic_animal_lujiao, 3019),
        AnimalBean(
            "燕子叫",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e9a401874885.mp3",
            R.mipmap.ic_animal_yanzi_a, 3020),
        AnimalBean(
            "狮子叫",
            "http://img02.tuke88.com/newpreview_music/08/99/97/5c88ef9a4e8da70363.mp3",
            R.mipmap.ic_animal_shizi_a, 3021),
        AnimalBean(
            "老羊咩咩",
            "http://img02.tuke88.com/newpreview_music/08/98/61/5c88a6f3dd79b87345.mp3",
            R.mipmap.ic_animal_yang, 3022),
        AnimalBean(
            "马的嘶鸣",
            "http://img02.tuke88.com/newpreview_music/09/00/37/5c891e789cdd978364.mp3",
            R.mipmap.ic_animal_majiao, 3023),
        AnimalBean(
            "公鸡长鸣",
            "http://img02.tuke88.com/newpreview_music/08/99/98/5c88f0cae60f688053.mp3",
            R.mipmap.ic_animal_jijiao, 3024),
        AnimalBean(
            "狼叫声",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e6b12ae1602.mp3",
            R.mipmap.ic_animal_langhao, 3025),
        AnimalBean(
            "蝙蝠集体交谈",
            "http://img02.tuke88.com/newpreview_music/09/00/39/5c8920cec163975436.mp3",
            R.mipmap.ic_animal_bianhuxia, 3026),
        AnimalBean(
            "小猫轻柔的叫声",
            "http://img02.tuke88.com/newpreview_music/09/00/10/5c88fed18d9338496.mp3",
            R.mipmap.ic_animal_keaimao, 3027),
        AnimalBean(
            "苍蝇嗡嗡声",
            "http://img02.tuke88.com/newpreview_music/08/99/97/5c88ef9b6d45399698.mp3",
            R.mipmap.ic_animal_changying, 3028),
        AnimalBean(
            "知了鸣叫声",
            "http://img02.tuke88.com/newpreview_music/08/99/97/5c88ef99921a333207.mp3",
            R.mipmap.ic_animal_zhiliao, 3029),
        AnimalBean(
            "狗狗哈哈喘气",
            "http://img02.tuke88.com/newpreview_music/08/99/98/5c88f0cb0fca550417.mp3",
            R.mipmap.ic_animal_gouheshui_a, 3030),
        AnimalBean(
            "狮子大吼",
            "http://img02.tuke88.com/newpreview_music/09/04/09/5c8b04d0406e645161.mp3",
            R.mipmap.ic_animal_shizi, 3031),
        AnimalBean(
            "鹅的短叫声",
            "http://img02.tuke88.com/newpreview_music/08/99/98/5c88f0cabe13f30858.mp3",
            R.mipmap.ic_animal_eee, 3032),
        AnimalBean(
            "狼叫声",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e670afd60682.mp3",
            R.mipmap.ic_animal_langhao, 3033),
        AnimalBean(
            "老虎的长吼声",
            "http://img02.tuke88.com/newpreview_music/09/04/08/5c8b03a31599b30611.mp3",
            R.mipmap.ic_animal_laohu, 3034),
        AnimalBean(
            "画眉鸟",
            "http://img02.tuke88.com/newpreview_music/08/98/50/5c889a0cc278a28106.mp3",
            R.mipmap.ic_animal_huamei, 3035),
        AnimalBean(
            "蛐蛐鸣叫声",
            "http://img02.tuke88.com/newpreview_music/08/99/97/5c88ef99c160257432.mp3",
            R.mipmap.ic_animal_ququ, 3036),
        AnimalBean(
            "老鹰叫",
            "http://img02.tuke88.com/newpreview_music/09/00/86/5c8957e72a57163136.mp3",
            R.mipmap.ic_animal_dayan, 3037),
        AnimalBean(
            "鹅的叫声",
            "http://img02.tuke88.com/newpreview_music/08/99/98/5c88f0cac7b3215121.mp3",
            R.mipmap.ic_animal_edajia, 3038)
    )

    /**
     * Holds 21 lines against 19 cat sounds, so positions here do not correspond to positions in
     * catResources.
     */
    val catSaying get() = arrayOf(
        "退下,要吃猫草,肚子憋得慌,不吃猫粮",
        "睡觉不要给我关门",
        "盐吃多了会掉毛的",
        "你最好收回刚刚那句话",
        "我抓到你了",
        "不高兴",
        "想吃东西, 快喂我啦！肚子饿耶～",
        "来摸我嘛！喵喵要你疼咩, 我好爱你唷！",
        "猫咪情人就在门外等我了，我想出去”嘿嘿”，拜托让我出去啦！",
        "只是想发点声音，没事～",
        "麻烦帮我清个猫盆，有点脏了",
        "我正在奋力地耙猫沙，好把便便盖起来。",
        "来陪我玩啦！",
        "你没发现屋子里的猫玩具，好像有点少，不够玩啦～",
        "既然家里没好玩，那就别怪我去抓家具唷！别打我～",
        "能这样懒洋洋地蜷伏着，真是好。",
        "伸个懒腰，也不错。",
        "嘿！嘿！我找到一个会动的怪东西耶！",
        "伙计，打个商量，再来点鱼罐头啦！",
        "猫草真是个好东西，闻起来，就让我神清气爽，再来点吧！",
        "挤在这个小地方，这样看起来，我有没有比较小而美呀？"
    )

    /**
     * Holds 13 lines against 15 dog sounds. A position taken from dogResources above 12 would
     * throw ArrayIndexOutOfBoundsException here.
     */
    val dogSaying get() = arrayOf(
        "这智障又想干啥",
        "劝你不要太嚣张,来来来,爸比我保证不咬死你",
        "你说啥?风太大我听不清!",
        "谁给你的勇气?",
        "你这散发迷人气息的小妖精",
        "我喜欢吃肉,但仅限于熟的谢谢",
        "太高信了,我是麻麻的最爱", "我很友好的", "你好啊,我喜欢你",
        "我需要空间", "放松,麻麻要给我吃饭啦", "hi你好,太棒了",
        "有人在那吗？我很孤单，来一起嗨啊！"
    )

}

/*
 * Returns a random entry from one of three fixed in-code lists: image URLs, short Chinese titles,
 * or share icon resource ids. Each method scales Math.random(), which lies in [0, 1), by a literal
 * count and truncates the result to an index. That literal must equal the array length for every
 * entry to be reachable and for no index to overrun.
 */
package com.pridatra.npc.egpullhair.util;

import com.pridatra.npc.egpullhair.R;

public class RandomContent {
    public static String randomImageUrl() {
        // A new local array is built on each call, so nothing is cached between calls.
        String[] arr = {
                "http://img0.imgtn.bdimg.com/it/u=2465922228,1465702524&fm=26&gp=0.jpg",
                "http://img4.imgtn.bdimg.com/it/u=418632532,4014852514&fm=26&gp=0.jpg",
                "http://img2.imgtn.bdimg.com/it/u=702712079,3841746361&fm=26&gp=0.jpg",
                "http://img2.imgtn.bdimg.com/it/u=3425795445,2623969125&fm=26&gp=0.jpg",
                "http://img2.imgtn.bdimg.com/it/u=2482481995,3595755911&fm=26&gp=0.jpg",
                "http://img3.imgtn.bdimg.com/it/u=663709962,1600388373&fm=26&gp=0.jpg",
                "http://img3.imgtn.bdimg.com/it/u=3412450252,3328747617&fm=26&gp=0.jpg",
                "http://img0.imgtn.bdimg.com/it/u=2213323860,3072259288&fm=26&gp=0.jpg",
                "http://img2.imgtn.bdimg.com/it/u=3672070252,1279947434&fm=26&gp=0.jpg",
                "http://img4.imgtn.bdimg.com/it/u=1408423791,1861573525&fm=26&gp=0.jpg",
                "http://img2.imgtn.bdimg.com/it/u=626519450,2333179584&fm=26&gp=0.jpg" ,
                "http://img3.imgtn.bdimg.com/it/u=3657410009,1718016668&fm=26&gp=0.jpg" ,
                "http://img3.imgtn.bdimg.com/it/u=625053428,2418281863&fm=26&gp=0.jpg°" ,
                "http://img4.imgtn.bdimg.com/it/u=715237778,1340552678&fm=26&gp=0.jpg" ,
                "http://img4.imgtn.bdimg.com/it/u=223489144,2885237010&fm=26&gp=0.jpg" ,
                "http://img5.imgtn.bdimg.com/it/u=1167014683,1294302892&fm=26&gp=0.jpg" ,
                "http://img5.imgtn.bdimg.com/it/u=695803248,3727389033&fm=26&gp=0.jpg" ,
                "http://img2.imgtn.bdimg.com/it/u=3636777019,2689962191&fm=26&gp=0.jpg" ,
                "http://img3.imgtn.bdimg.com/it/u=1844120415,2517135046&fm=26&gp=0.jpg" ,
                "http://img1.imgtn.bdimg.com/it/u=198225815,93297284&fm=26&gp=0.jpg" ,
                "http://img2.imgtn.bdimg.com/it/u=1285940882,142689948&fm=26&gp=0.jpg" ,
                "http://img1.imgtn.bdimg.com/it/u=1939500641,1866983612&fm=26&gp=0.jpg" ,
                "http://img3.imgtn.bdimg.com/it/u=1930866132,2208203571&fm=26&gp=0.jpg" ,
                "http://img5.imgtn.bdimg.com/it/u=1840240259,107154900&fm=26&gp=0.jpg" ,
                "http://img3.imgtn.bdimg.com/it/u=1424105421,2347903728&fm=26&gp=0.jpg"
        };
        // 25 times a value in [0, 1) truncates to 0..24, one index per URL: 0.04 gives 1.0, index
        // 1, and 0.999 gives 24.975, index 24.
        return "" + arr[(int)(25d * Math.random())];
    }
    public static String randomPoemTitle() {
        String[] arr = {
                "青丝断情",
                "逐忆成书",
                "篱下浅笙歌",
                "发霉情书",
                "一夕夙愿",
                "江晚吟",
                "城南花已开",
                "秋落伊莫眠",
                "妲己再美终是妃@",
                "一袭戎装",
                "淡漠半世盛唐",
                "许谁三生凄凉",
                "君心今何在°",
                "蝴蝶舞",
                "一隔三秋梦",
                "一倾风月一流年",
                "不见思念曾过往",
                "泪随青丝散",
                "青纱挽妆",
                "长袖拂愁",
                "与君经年",
                "君予柔情系妾心",
                "相许约来生",
                "抚琴",
                "云光暖"
        };

        // The same multiplier of 25 indexes the 25 titles, each with equal chance.
        return "" + arr[(int)(25d * Math.random())];
    }

    /**
     * 随机返回一个本地资源id
     */
    public static int randomIconResId() {
        // Ten resource ids from the app's R class; the comma after the last one adds no element,
        // so the length stays 10 to match the multiplier below.
        int[] arr = {
                R.mipmap.wx_share_1,
                R.mipmap.wx_share_2,
                R.mipmap.wx_share_3,
                R.mipmap.wx_share_4,
                R.mipmap.wx_share_5,
                R.mipmap.wx_share_6,
                R.mipmap.wx_share_7,
                R.mipmap.wx_share_8,
                R.mipmap.wx_share_9,
                R.mipmap.wx_share_10,
        };

        // 0.37 gives 3.7, index 3, which is R.mipmap.wx_share_4.
        return arr[(int)(10d * Math.random())];
    }
}

package common.banner.model;

/** One banner page: a picture and the text (a link) it stands for, or an ad slot. */
public class BannerItem {

    /** What a banner page shows: an ad slot, or an ordinary picture with a link. */
    public enum BannerType {
        Ad, Def
    }

    public String img;
    public String text;
    public BannerType typeClass;
}

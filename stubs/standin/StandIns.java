/*
 * Entry point of the stand-in servers: StandIns.start() (idempotent) reads the seed stubs/standin/seed.json
 * (path relative to the project root, the working directory of the tests and the start), starts one
 * StandInServer with target/standin.jks (password "standin") for the HTTPS hosts, registers every stand-in for
 * its hosts (Backend: the app's own servers; Sites: the scraped web sites and plain pages; Services: WeChat
 * OAuth and Qiniu upload; Media: image/sticker/music/video hosts) and points this JVM's proxy settings at it.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StandIns {

    public static final String SEED = "stubs/standin/seed.json";
    public static final String KEY_STORE = "target/standin.jks";

    static final String[] MEDIA_HOSTS = {"media.example", "cdn.example", "drawsvg.example", "thirdwx.qlogo.cn",
            "wapimg.aitaotu.cc", "img0.imgtn.bdimg.com", "img1.imgtn.bdimg.com", "img2.imgtn.bdimg.com",
            "img3.imgtn.bdimg.com", "img4.imgtn.bdimg.com", "img5.imgtn.bdimg.com"};

    private static StandInServer server;

    private StandIns() {
    }

    public static synchronized StandInServer start() throws IOException {
        if (server != null) {
            return server;
        }
        StandInServer s = new StandInServer();
        register(s);
        String keyStore = System.getProperty("standin.keyStore", KEY_STORE);
        s.start(new File(keyStore).isFile() ? keyStore : null, "standin".toCharArray());
        server = s;
        return s;
    }

    /** Starts (if need be) and brings every stand-in back to the seed's state, so that each test starts alike. */
    public static synchronized StandInServer reset() throws IOException {
        if (server == null) {
            return start();
        }
        register(server);
        return server;
    }

    private static void register(StandInServer s) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        Media media = new Media(seed);
        s.register(media, MEDIA_HOSTS);
        s.register(new Backend(seed, media), Backend.HOSTS);
        s.register(new Sites(seed, media), Sites.HOSTS);
        Services services = new Services(seed, media);
        s.register(services, Services.WECHAT_HOST, Services.ZONE_HOST);
        s.register(services, Services.UP_HOSTS);
    }
}

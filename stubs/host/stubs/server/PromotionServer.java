package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the promotion server of com.igaworks.adbrix (AdBrixCore) and the image host of the
 * igaworks views, under /adbrix: the campaign schedule of an app key, each user's participation in
 * a promotion (the app key the user joined it from, and the steps done), and the images under
 * /adbrix/img/ that the schedule, popup campaigns and pushes name.
 */
public final class PromotionServer {

    static final int RESULT_NOT_ELIGIBLE = 5302;
    static final int RESULT_IN_USE = 5303;

    /** A promotion of the schedule; steps are {id, name, reward}. */
    private record Promotion(int key, int place, String packageName, String title, boolean enabled, String[][] steps, int slides) {
    }

    private static final Map<Integer, Promotion> PROMOTIONS = new LinkedHashMap<>();

    static {
        add(new Promotion(101, 1, "com.example.tower", "Tower Quest", true,
                new String[][] {{"1", "Install", "100 gold"}, {"2", "Reach level 5", "500 gold"}}, 3));
        add(new Promotion(102, 2, "com.example.farm", "Happy Farm", true, new String[][] {{"1", "Install", "50 gems"}}, 2));
        add(new Promotion(103, 3, "com.example.racer", "Street Racer", false, new String[][] {{"1", "Install", "10 keys"}}, 1));
    }

    private static void add(Promotion promotion) {
        PROMOTIONS.put(promotion.key(), promotion);
    }

    /** "user/campaign key" to the app key that the user joined the campaign from. */
    private static final Map<String, String> joinedFrom = new ConcurrentHashMap<>();
    /** "user/campaign key" to the step ids done. */
    private static final Map<String, Set<Integer>> stepsDone = new ConcurrentHashMap<>();
    private static final Map<String, Integer> imagesServed = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.handle("/adbrix/schedule", PromotionServer::schedule);
        server.handle("/adbrix/participation", PromotionServer::participation);
        server.handle("/adbrix/step", PromotionServer::step);
        server.handle("/adbrix/img/", PromotionServer::image);
    }

    /** How often the image at this path was served. */
    public static int imagesServed(String path) {
        return imagesServed.getOrDefault(path, 0);
    }

    private static String imageUrl(String name) {
        return "\"" + StubServer.BASE + "/adbrix/img/" + name + ".png\"";
    }

    private static void schedule(HttpExchange exchange) throws IOException {
        if (StubServer.form(exchange.getRequestURI().getRawQuery()).getOrDefault("appkey", "").isEmpty()) {
            StubServer.send(exchange, 400, "text/plain", "appkey missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder promotions = new StringBuilder();
        for (Promotion p : PROMOTIONS.values()) {
            StringBuilder steps = new StringBuilder();
            for (String[] s : p.steps()) {
                steps.append(steps.length() > 0 ? "," : "").append("{\"stepId\":").append(s[0])
                        .append(",\"name\":\"").append(s[1]).append("\",\"reward\":\"").append(s[2]).append("\"}");
            }
            StringBuilder slides = new StringBuilder();
            for (int i = 1; i <= p.slides(); i++) {
                slides.append(i > 1 ? "," : "").append(imageUrl("slide-" + p.key() + "-" + i));
            }
            promotions.append(promotions.length() > 0 ? "," : "").append("{\"isVisible\":true,\"position\":").append(p.place())
                    .append(",\"viewCount\":").append(p.place()).append(",\"title\":\"").append(p.packageName())
                    .append("\",\"enabled\":").append(p.enabled()).append(",\"display\":{\"title\":\"").append(p.title())
                    .append("\",\"steps\":[").append(steps).append("],\"slideInfo\":{\"slides\":[").append(slides)
                    .append("]},\"media\":{\"thumbnailUrl\":").append(imageUrl("thumb-" + p.key()))
                    .append("},\"campaignInfo\":{\"key\":").append(p.key()).append("},\"landingUrl\":\"")
                    .append(StubServer.BASE).append("/adbrix/landing/").append(p.key()).append("\",\"webViewLanding\":false}}");
        }
        String settings = "\"rewardBackgroundUrl\":" + imageUrl("reward-bg") + ",\"closeButtonUrl\":" + imageUrl("close")
                + ",\"compactButtonUrl\":" + imageUrl("button-compact") + ",\"buttonUrl\":" + imageUrl("button")
                + ",\"arrowIconUrl\":" + imageUrl("arrow") + ",\"checkIconUrl\":" + imageUrl("check")
                + ",\"incompleteStepIconUrl\":" + imageUrl("step-todo") + ",\"completeStepIconUrl\":" + imageUrl("step-done")
                + ",\"rewardIconUrl\":" + imageUrl("reward") + ",\"firstTipColor\":\"#ffd54f\",\"secondTipColor\":\"#aed581\""
                + ",\"lastTipColor\":\"#4fc3f7\"";
        StubServer.sendJson(exchange, "{\"source\":\"server\",\"response\":{\"promotions\":[" + promotions
                + "],\"campaign\":{\"appId\":\"local\",\"appName\":\"Rich Game\",\"settings\":{" + settings + "},\"texts\":{}}}}");
    }

    /**
     * The user (usn, else adid) in a promotion: 5302 for an unknown or ended promotion or an
     * unknown user, 5303 when the user joined it from another app; else the steps done.
     */
    private static void participation(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(exchange));
        Promotion promotion = PROMOTIONS.get(number(form.get("campaign_key")));
        String user = form.getOrDefault("usn", "").isEmpty() ? form.getOrDefault("adid", "") : form.get("usn");
        if (promotion == null || !promotion.enabled() || user.isEmpty()) {
            StubServer.sendJson(exchange, "{\"result\":false,\"resultCode\":" + RESULT_NOT_ELIGIBLE + "}");
            return;
        }
        String entry = user + "/" + promotion.key();
        String app = joinedFrom.computeIfAbsent(entry, e -> form.getOrDefault("appkey", ""));
        if (!app.equals(form.getOrDefault("appkey", ""))) {
            StubServer.sendJson(exchange, "{\"result\":false,\"resultCode\":" + RESULT_IN_USE + "}");
            return;
        }
        StringBuilder items = new StringBuilder();
        for (int step : stepsDone.getOrDefault(entry, new TreeSet<>())) {
            items.append(items.length() > 0 ? "," : "").append("{\"count\":").append(step).append("}");
        }
        StubServer.sendJson(exchange, "{\"result\":true,\"resultCode\":0,\"items\":[" + items + "]}");
    }

    /** The promoted app reports a step done by a user (usn, campaign_key, step). */
    private static void step(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.form(StubServer.body(exchange));
        Promotion promotion = PROMOTIONS.get(number(form.get("campaign_key")));
        int step = number(form.get("step"));
        boolean known = false;
        for (String[] s : promotion == null ? new String[0][] : promotion.steps()) {
            known |= Integer.parseInt(s[0]) == step;
        }
        if (!known || form.getOrDefault("usn", "").isEmpty()) {
            StubServer.send(exchange, 404, "text/plain", "no such step".getBytes(StandardCharsets.UTF_8));
            return;
        }
        stepsDone.computeIfAbsent(form.get("usn") + "/" + promotion.key(), e -> new TreeSet<>()).add(step);
        StubServer.sendJson(exchange, "{\"result\":true}");
    }

    /** Colour and word of the named images; thumbnails and slides get a colour from their name. */
    private static final Map<String, String[]> LOOKS = Map.of(
            "close", new String[] {"#424242", "X"},
            "button", new String[] {"#2e7d32", "Install"},
            "button-compact", new String[] {"#2e7d32", "Install"},
            "reward-bg", new String[] {"#b0bec5", ""},
            "arrow", new String[] {"#ff9800", ""},
            "check", new String[] {"#dc1f38", ""},
            "step-todo", new String[] {"#9e9e9e", ""},
            "step-done", new String[] {"#43a047", ""},
            "reward", new String[] {"#ffc107", ""});

    /** A PNG of one colour, 48 high, with the button's word in white where it has one. */
    private static void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        imagesServed.merge(path, 1, Integer::sum);
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        String[] look = LOOKS.getOrDefault(name, new String[] {null, ""});
        BufferedImage image = new BufferedImage(look[1].length() > 1 ? 96 : 48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(look[0] != null ? Color.decode(look[0]) : Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.9f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        g.drawString(look[1], (image.getWidth() - g.getFontMetrics().stringWidth(look[1])) / 2, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

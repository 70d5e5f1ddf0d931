package dev.dradanor.module.larp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import dev.dradanor.DradaNor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Drives Brave over the Chrome DevTools Protocol, mirrors a tab into a texture and forwards
 * mouse and keyboard input to it.
 */
public final class BrowserMirror {
  static final int PORT = 9333;
  static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("dradanor", "dynamic/brave_mirror");

  /**
   * Where we are in the connection.
   *  STARTING          nothing checked yet.
   *  NOT_INSTALLED     there's no Brave on this machine.
   *  MAIN_CLOSED       the main profile isn't answering and no Brave is running.
   *  MAIN_NOT_ALLOWED  Brave is running, but the main profile isn't answering on a debugging port.
   *  CLOSED            the separate Brave isn't answering.
   *  LAUNCHING         Brave was started recently and the debugging port isn't answering yet.
   *  CONNECTING        the DevTools socket is being opened.
   *  LIVE              connected.
   */
  enum State { STARTING, NOT_INSTALLED, MAIN_CLOSED, MAIN_NOT_ALLOWED, CLOSED, LAUNCHING, CONNECTING, LIVE }

  record Tab(String id, String title, String url) {}

  private static final HttpClient HTTP =
      HttpClient.newBuilder().connectTimeout(Duration.ofMillis(1500)).build();
  /**
   * Ids are shared by all sockets and start at 1.
   */
  private static final AtomicInteger IDS = new AtomicInteger();

  /** Whether to drive the main profile rather than the separate one. */
  static volatile boolean main = true;

  private static volatile State state = State.STARTING;

  // ---- Brave's page list ----
  // Filled from the target events Brave pushes once discovery is switched on.
  private static final Map<String, Tab> TARGETS = new LinkedHashMap<>();
  /**
   * Always replaced as a whole, never changed in place.
   */
  private static volatile List<Tab> tabs = List.of();
  /** The tab we're attached to. */
  private static volatile String attached;

  // ---- Debug session ----
  private static volatile String session;

  // ---- What the browser screen wants, set through want() ----
  private static volatile String wantHost;
  private static volatile String wantOpen;
  private static volatile int wantW, wantH;
  private static volatile int appliedW, appliedH;
  /** When the browser screen last told us what it wants. If that goes quiet, it has closed,
   * and we let go of the page. */
  private static volatile long wantedAt;
  /** When we last started Brave. For a while after that, a port that isn't answering counts
   * as still launching. */
  private static volatile long launchedAt;
  /** The tab to prefer, picked by hand or by the last pick or open. */
  private static volatile String chosen;
  /** When we last opened a tab of our own, so we don't open another while one is on its way. */
  private static volatile long newTabAt;
  /** When the current connection attempt started. */
  private static volatile long connectStarted;

  // ---- DevTools socket ----
  private static volatile WebSocket socket;
  /**
   * Which profile the open socket belongs to, compared with main on each pass.
   */
  private static volatile boolean socketMain;
  private static CompletableFuture<WebSocket> connecting;
  /** Which profile the pending connect was started for. */
  private static volatile boolean connectingMain;
  /**
   * Only reassigned under the class lock.
   */
  private static CompletableFuture<?> sending = CompletableFuture.completedFuture(null);
  private static final Map<Integer, CompletableFuture<JsonObject>> REPLIES = new ConcurrentHashMap<>();

  private static Thread loop;

  // ---- Frames. The render thread just reads what the worker left here. ----
  private static int[] framePixels;
  private static int frameW, frameH;
  private static volatile boolean fresh;
  /**
   * Stays 1 until the first frame, so input coordinates before then stay in 0..1.
   */
  private static volatile float cssW = 1, cssH = 1;

  /**
   * Used only on the render thread, from upload() and the size getters.
   */
  private static DynamicTexture texture;
  private static int texW, texH;
  private static volatile boolean showing;

  private BrowserMirror() {}

  static void want(String host, String open, int w, int h) {
    wantHost = host;
    wantOpen = open;
    // Clamped to at least 320x240; want(.., 100, 50) gives 320x240.
    wantW = Math.max(320, w);
    wantH = Math.max(240, h);
    wantedAt = System.currentTimeMillis();
    synchronized (BrowserMirror.class) {
      // The lock stops two concurrent want() calls from starting two loops.
      if (loop == null) {
        // Daemon, so it doesn't keep the game from exiting.
        loop = new Thread(BrowserMirror::run, "dradanor-brave");
        loop.setDaemon(true);
        loop.start();
      }
    }
  }

  static State state() { return state; }
  static List<Tab> tabs() { return tabs; }
  static String attached() { return attached; }

  /** The attached tab, or the chosen one if none is attached; null if it isn't in the list. */
  static Tab current() {
    String id = attached != null ? attached : chosen;
    for (Tab t : tabs) if (t.id().equals(id)) return t;
    return null;
  }
  /**
   * Called from the render thread, which is where frames reach the texture. True only once a frame
   * has been shown for a live session.
   */
  static boolean ready() {
    // Upload a pending frame first.
    if (fresh) upload();
    return showing && session != null && texture != null;
  }
  static int width() { return texW; }
  static int height() { return texH; }

  // ---------------------------------------------------------------------------------------
  // connection
  // ---------------------------------------------------------------------------------------

  private static void run() {
    while (true) {
      try {
        // want() is called continuously while the screen is open, so over 2 s without a call means
        // it has closed.
        if (System.currentTimeMillis() - wantedAt > 2000) {
          // The screen has gone quiet: let go of the page.
          if (session != null) detach();
          Thread.sleep(300);
          continue;
        }
        if (connected()) pick();
        Thread.sleep(200);
      } catch (InterruptedException e) {
        // Told to stop; fall out rather than spin.
        return;
      } catch (Exception e) {
        DradaNor.LOGGER.debug("Brave mirror", e);
        try { Thread.sleep(1000); } catch (InterruptedException ie) { return; }
      }
    }
  }

  /**
   * One step per loop pass. Returns true only with an open socket; the async connect is started on
   * one pass and collected on a later one.
   */
  private static boolean connected() throws Exception {
    // Reconnect when the main/separate toggle changed.
    if (socket != null && socketMain != main) disconnect();
    if (socket != null) { state = State.LIVE; return true; }
    if (connecting != null) {
      if (!connecting.isDone()) { state = State.CONNECTING; return false; }
      WebSocket ws = null;
      // getNow throws if the connect failed. That counts as no socket, and the next pass looks for
      // an endpoint again.
      try { ws = connecting.getNow(null); } catch (Exception ignored) {}
      connecting = null;
      if (ws == null) return false;
      socket = ws;
      socketMain = connectingMain;
      // A fresh chain, so new commands don't queue behind sends made on the previous socket.
      sending = CompletableFuture.completedFuture(null);
      // Once discovery is on, Brave reports every existing target, so the list is rebuilt from
      // those events.
      synchronized (TARGETS) { TARGETS.clear(); }
      JsonObject p = new JsonObject();
      p.addProperty("discover", true);
      call("Target.setDiscoverTargets", p, null);
      state = State.LIVE;
      return true;
    }

    if (bravePath() == null) { state = State.NOT_INSTALLED; return false; }

    connectingMain = main;
    String ep = connectingMain ? endpoint(mainProfile()) : separateEndpoint();
    if (ep == null) {
      // For 20 s after a launch, a silent port counts as launching rather than closed.
      boolean launching = System.currentTimeMillis() - launchedAt < 20_000;
      state = launching ? State.LAUNCHING
          : !main ? State.CLOSED
          // If Brave is on but not listening, it was started without a debugging port.
          : (braveRunning() ? State.MAIN_NOT_ALLOWED : State.MAIN_CLOSED);
      return false;
    }

    connectStarted = System.currentTimeMillis();
    state = State.CONNECTING;
    // The result is collected on a later pass of connected().
    connecting = HTTP.newWebSocketBuilder()
                     // buildAsync returns at once, so this timeout can't block the loop.
                     .connectTimeout(Duration.ofSeconds(60))
                     .buildAsync(URI.create(ep), new Listener());
    return false;
  }

  /** The socket address from the profile's DevToolsActivePort file, if that port answers. */
  private static String endpoint(File profile) {
    File f = new File(profile, "DevToolsActivePort");
    if (!f.isFile()) return null;
    try {
      List<String> ls = Files.readAllLines(f.toPath());
      if (ls.size() < 2) return null;

      // What's on disk can be left over from a Brave that has since closed. Only a port
      // that actually answers counts.
      int port = Integer.parseInt(ls.get(0).trim());
      try (Socket s = new Socket()) {
        // A refused or slow connect (over 400 ms) throws, and the catch turns that into null.
        s.connect(new InetSocketAddress("127.0.0.1", port), 400);
      }
      return "ws://127.0.0.1:" + port + ls.get(1).trim();
    } catch (Exception e) {
      return null;
    }
  }

  /** The separate Brave on 9333: from its port file, or else from the port's version endpoint. */
  private static String separateEndpoint() {
    // File first.
    String ep = endpoint(separateProfile());
    if (ep != null) return ep;

    try {
      HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/json/version"))
                            .timeout(Duration.ofSeconds(2)).GET().build();
      HttpResponse<String> res = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
      if (res.statusCode() != 200) return null;
      return str(JsonParser.parseString(res.body()).getAsJsonObject(), "webSocketDebuggerUrl");
    } catch (java.lang.InterruptedException e) {
      // Keep the interrupt flag set for the loop to see.
      Thread.currentThread().interrupt();
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Clears the same state as lost(). Sessions end with the socket, so no detach commands are sent.
   */
  private static void disconnect() {
    WebSocket ws = socket;
    socket = null;
    session = null;
    attached = null;
    showing = false;
    appliedH = appliedW = 0;
    // Not awaited.
    if (ws != null) ws.sendClose(1000, "bye");
  }

  private static void pick() throws Exception {
    List<Tab> ts = tabs;

    // A particular page was asked for. Match part of its address, and only open another one
    // if none was opened in the last few seconds.
    Tab target = null;
    String h = wantHost;
    if (h != null) {
      for (Tab t : ts) if (t.url().contains(h)) { target = t; break; }
      // Target.createTarget's tab only shows up through later events. The 8 s guard stops one page
      // being opened on every 200 ms pass meanwhile.
      if (target == null && System.currentTimeMillis() - newTabAt > 8000) open(wantOpen);
    } else {
      // Show the chosen tab, else the attached one, else the newest.
      for (Tab t : ts) if (t.id().equals(chosen)) target = t;
      if (target == null) for (Tab t : ts) if (t.id().equals(attached)) target = t;
      // TARGETS keeps insertion order, and targetInfoChanged replaces a tab in place, so the last
      // entry is the most recently created page.
      if (target == null && !ts.isEmpty()) target = ts.get(ts.size() - 1);
      // Only open one if there is nothing to show and none was opened recently.
      if (target == null && System.currentTimeMillis() - newTabAt > 8000) open("https://search.brave.com/");
      if (target != null) chosen = target.id();
    }

    // Attaches again when the wanted tab changed or the session was lost, for example after
    // Target.detachedFromTarget.
    if (target != null && (!target.id().equals(attached) || session == null)) attach(target);

    // Reapply the viewport when the wanted size changed.
    if (session != null && (wantW != appliedW || wantH != appliedH)) viewport();
  }

  private static void attach(Tab t) throws Exception {
    // Only one session at a time; the old one is stopped and its size override cleared first.
    if (session != null) detach();
    JsonObject bring = new JsonObject();
    bring.addProperty("targetId", t.id());
    // Not awaited, but sends are serialised, so it reaches Brave before the attach.
    call("Target.activateTarget", bring, null); // bring the tab to the front

    JsonObject p = new JsonObject();
    p.addProperty("targetId", t.id());
    p.addProperty("flatten", true);
    // Blocks the worker for up to 5 s. A timeout throws out to run(), which logs it and waits 1 s.
    JsonObject r = call("Target.attachToTarget", p, null).get(5, TimeUnit.SECONDS);
    if (r == null || !r.has("sessionId")) return;

    // Stays false until a frame from this session is uploaded, so ready() doesn't report the old
    // tab's picture as current.
    showing = false;
    session = r.get("sessionId").getAsString();
    attached = t.id();
    viewport();
  }

  private static void viewport() {
    int w = wantW, h = wantH;
    String s = session;

    JsonObject vp = new JsonObject();
    vp.addProperty("width", w);
    vp.addProperty("height", h);
    // Scale 1 keeps screencast pixels equal to CSS pixels.
    vp.addProperty("deviceScaleFactor", 1);
    vp.addProperty("mobile", false);
    call("Emulation.setDeviceMetricsOverride", vp, s);

    // Restart the screencast so it picks up the new size.
    call("Page.stopScreencast", new JsonObject(), s);
    JsonObject sc = new JsonObject();
    sc.addProperty("format", "jpeg");
    sc.addProperty("quality", 80);
    // Caps the frame size; a 1280x720 viewport gives frames no larger than 1280x720.
    sc.addProperty("maxWidth", w);
    sc.addProperty("maxHeight", h);
    sc.addProperty("everyNthFrame", 1);
    call("Page.startScreencast", sc, s);

    // Recorded without waiting for Brave to confirm, so pick() won't resend the same size.
    appliedW = w;
    appliedH = h;
  }

  private static void detach() {
    String s = session;
    if (s == null) return;
    call("Page.stopScreencast", new JsonObject(), s);
    // Let the page go back to being a real size.
    call("Emulation.clearDeviceMetricsOverride", new JsonObject(), s);
    JsonObject p = new JsonObject();
    p.addProperty("sessionId", s);
    call("Target.detachFromTarget", p, null);
    session = null;
    attached = null;
    showing = false;
    appliedH = appliedW = 0;
  }

  /** Opens a new tab and prefers it once Brave reports it. */
  private static void open(String url) {
    // Set before the call, so the 8 s guard covers the time until the tab appears.
    newTabAt = System.currentTimeMillis();
    JsonObject p = new JsonObject();
    p.addProperty("url", url);
    call("Target.createTarget", p, null).thenAccept(r -> {
      // pick() prefers this id once the tab is in the list, and falls back until then.
      if (r != null && r.has("targetId")) chosen = r.get("targetId").getAsString();
    });
  }

  // ---------------------------------------------------------------------------------------
  // DevTools
  // ---------------------------------------------------------------------------------------

  private static final class Listener implements WebSocket.Listener {
    /**
     * Holds the fragments of one message until last is true. Each buildAsync gets its own
     * Listener, so fragments never mix across sockets.
     */
    private final StringBuilder text = new StringBuilder();

    @Override public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
      text.append(data);
      if (last) {
        String msg = text.toString();
        text.setLength(0);
        try { handle(ws, msg); } catch (Exception e) { DradaNor.LOGGER.debug("Brave mirror message", e); }
      }
      // Without request(1) the listener receives no further messages. The data is copied into the
      // builder, so returning null is fine.
      ws.request(1);
      return null;
    }

    // The socket went away. Notice here rather than on the next write.
    @Override public CompletionStage<?> onClose(WebSocket ws, int status, String reason) {
      lost(ws);
      return null;
    }

    @Override public void onError(WebSocket ws, Throwable error) {
      lost(ws);
    }
  }

  private static void lost(WebSocket ws) {
    // Only the socket currently in use may clear state. A close arriving late from a socket
    // already replaced after a main/separate toggle must not wipe the newer connection.
    if (socket != ws) return;
    socket = null;
    session = null;
    attached = null;
    showing = false;
    appliedH = appliedW = 0;
  }

  private static void handle(WebSocket ws, String text) throws Exception {
    JsonObject m = JsonParser.parseString(text).getAsJsonObject();

    if (m.has("id")) {
      CompletableFuture<JsonObject> f = REPLIES.remove(m.get("id").getAsInt());
      // Error replies carry no "result", so they complete with null; callers check for null rather
      // than catching.
      if (f != null) f.complete(m.has("result") ? m.getAsJsonObject("result") : null);
      return;
    }

    String method = str(m, "method");
    JsonObject p = m.has("params") ? m.getAsJsonObject("params") : new JsonObject();

    switch (method) {
      case "Target.targetCreated", "Target.targetInfoChanged" -> target(p.getAsJsonObject("targetInfo"));
      case "Target.targetDestroyed" -> {
        synchronized (TARGETS) {
          TARGETS.remove(str(p, "targetId"));
          tabs = List.copyOf(TARGETS.values());
        }
      }
      case "Target.detachedFromTarget" -> {
        // If Brave closed the tab we're on, don't sit on a dead one.
        if (str(p, "sessionId").equals(session)) {
          // With session cleared, pick() attaches again on its next pass.
          session = null;
          attached = null;
          showing = false;
        }
      }
      case "Page.screencastFrame" -> frame(m, p);
      default -> {}
    }
  }

  private static void target(JsonObject t) {
    // Only "page" targets become tabs. Workers, iframes and other target types are left out.
    if (t == null || !"page".equals(str(t, "type"))) return;
    String url = str(t, "url");
    // Skip DevTools and extension pages.
    if (url.startsWith("devtools://")) return;
    if (url.startsWith("chrome-extension://")) return;
    synchronized (TARGETS) {
      TARGETS.put(str(t, "targetId"), new Tab(str(t, "targetId"), str(t, "title"), url));
      // Readers on other threads only ever see a finished, immutable copy, never the map
      // mid-change.
      tabs = List.copyOf(TARGETS.values());
    }
  }

  private static void frame(JsonObject m, JsonObject p) throws Exception {
    // With flattened sessions, the top-level sessionId says which attached page sent this frame.
    String from = str(m, "sessionId");
    // Ack every frame, or the screencast stops sending.
    JsonObject ack = new JsonObject();
    // The "sessionId" inside params is the screencast frame number to acknowledge. It is separate
    // from the message's top-level sessionId, which names the debug session; the ack is sent back
    // on that session.
    ack.addProperty("sessionId", p.get("sessionId").getAsInt());
    call("Page.screencastFrameAck", ack, from);

    // One that was already in flight when the tab changed.
    if (!from.equals(session)) return;

    JsonObject meta = p.getAsJsonObject("metadata");
    byte[] jpeg = Base64.getDecoder().decode(p.get("data").getAsString());
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
    if (img == null) return;

    int w = img.getWidth(), h = img.getHeight();
    int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
    // The page's CSS size. mouse() and wheel() scale u and v (0..1) by it; u = 0.5 with
    // deviceWidth 1280 gives x = 640.
    cssW = meta.get("deviceWidth").getAsFloat();
    cssH = meta.get("deviceHeight").getAsFloat();

    // The lock keeps pixels and size together, so upload() never pairs one frame's pixels with
    // another's size. A frame not yet uploaded is simply replaced.
    synchronized (BrowserMirror.class) {
      framePixels = pixels;
      frameW = w;
      frameH = h;
      fresh = true;
    }
  }

  /** Render thread. Moves the newest frame into the texture Minecraft actually draws. */
  private static void upload() {
    int[] pixels;
    int w, h;
    synchronized (BrowserMirror.class) {
      pixels = framePixels;
      w = frameW;
      h = frameH;
      fresh = false;
    }
    // No frame has arrived yet.
    if (pixels == null) return;

    Minecraft mc = Minecraft.getInstance();
    // Rebuild when the size changes.
    if (texture == null || texW != w || texH != h) {
      // The old texture is released before a new one is registered under the same id.
      if (texture != null) mc.getTextureManager().release(TEXTURE);
      texture = new DynamicTexture(() -> "dradanor brave mirror", new NativeImage(w, h, false));
      mc.getTextureManager().register(TEXTURE, texture);
      texW = w;
      texH = h;
    }

    NativeImage img = texture.getPixels();
    if (img == null) return;
    // getRGB with scansize w fills the array row by row, so i walks y*w + x.
    int i = 0;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Force the alpha to opaque.
        img.setPixel(x, y, pixels[i++] | 0xFF000000);
      }
    }
    texture.upload();
    showing = true;
  }

  // ---------------------------------------------------------------------------------------
  // commands
  // ---------------------------------------------------------------------------------------

  private static CompletableFuture<JsonObject> call(String method, JsonObject params, String onSession) {
    WebSocket ws = socket;
    CompletableFuture<JsonObject> reply = new CompletableFuture<>();
    if (ws == null) {
      reply.complete(null);
      return reply;
    }

    int id = IDS.incrementAndGet();
    JsonObject m = new JsonObject();
    m.addProperty("id", id);
    m.addProperty("method", method);
    m.add("params", params);
    if (onSession != null) m.addProperty("sessionId", onSession);

    // Registered before the send, so a fast reply always finds its future in the map.
    REPLIES.put(id, reply);
    // Times out rather than sitting around if Brave never answers.
    reply.orTimeout(10, TimeUnit.SECONDS).whenComplete((r, e) -> REPLIES.remove(id));

    // One at a time, or they can reach the browser out of order.
    String payload = m.toString();
    synchronized (BrowserMirror.class) {
      // One that failed earlier shouldn't stop the rest going.
      sending = sending.handle((r, e) -> (Void) null).thenCompose(x -> ws.sendText(payload, true));
    }
    return reply;
  }

  private static void send(String method, JsonObject params) {
    String s = session;
    if (s != null) call(method, params, s);
  }

  static void mouse(String type, double u, double v, String button, int buttons, int clicks) {
    JsonObject m = new JsonObject();
    m.addProperty("type", type);
    m.addProperty("x", u * cssW);
    m.addProperty("y", v * cssH);
    m.addProperty("button", button);
    m.addProperty("buttons", buttons);
    m.addProperty("clickCount", clicks);
    send("Input.dispatchMouseEvent", m);
  }

  static void wheel(double u, double v, double scrolls) {
    JsonObject m = new JsonObject();
    m.addProperty("type", "mouseWheel");
    m.addProperty("x", u * cssW);
    m.addProperty("y", v * cssH);
    m.addProperty("deltaX", 0);
    // The page scrolls the other way from Minecraft's wheel value.
    m.addProperty("deltaY", -scrolls * 100.0);
    send("Input.dispatchMouseEvent", m);
  }

  /** A key press and release, with optional text and an optional editing command. */
  static void key(String key, String code, int vk, int modifiers, String text, String command) {
    JsonObject down = new JsonObject();
    // keyDown with text inserts characters. rawKeyDown only sends the key, for keys such as arrows
    // or Backspace that type nothing.
    down.addProperty("type", text != null ? "keyDown" : "rawKeyDown");
    down.addProperty("key", key);
    down.addProperty("code", code);
    down.addProperty("windowsVirtualKeyCode", vk);
    down.addProperty("modifiers", modifiers);
    if (text != null) {
      down.addProperty("text", text);
      down.addProperty("unmodifiedText", text);
    }
    // Editing commands such as paste, copy and select-all are passed explicitly.
    if (command != null) {
      JsonArray cs = new JsonArray();
      cs.add(command);
      down.add("commands", cs);
    }
    send("Input.dispatchKeyEvent", down);

    JsonObject up = new JsonObject();
    up.addProperty("type", "keyUp");
    up.addProperty("key", key);
    up.addProperty("code", code);
    up.addProperty("windowsVirtualKeyCode", vk);
    up.addProperty("modifiers", modifiers);
    send("Input.dispatchKeyEvent", up);
  }

  /** A typed character. */
  static void type(String c) {
    JsonObject down = new JsonObject();
    down.addProperty("type", "keyDown");
    down.addProperty("key", c);
    down.addProperty("text", c);
    down.addProperty("unmodifiedText", c);
    send("Input.dispatchKeyEvent", down);

    JsonObject up = new JsonObject();
    up.addProperty("type", "keyUp");
    up.addProperty("key", c);
    send("Input.dispatchKeyEvent", up);
  }

  static void go(String typed) {
    String url = typed.trim();
    if (url.isEmpty()) return;
    // A bare term is a search, not something to try and reach as a site.
    if (url.matches("(?i)[a-z][a-z0-9+.-]*://.*")) {
      // already a proper address
    } else if (url.contains(" ") || !url.contains(".") && !url.startsWith("localhost")) {
      url = "https://search.brave.com/search?q=" + URLEncoder.encode(url, StandardCharsets.UTF_8);
    } else {
      url = "https://" + url;
    }
    JsonObject p = new JsonObject();
    p.addProperty("url", url);
    send("Page.navigate", p);
  }

  static void back() { script("history.back()"); }
  static void forward() { script("history.forward()"); }
  static void reload() { send("Page.reload", new JsonObject()); }

  private static void script(String js) {
    JsonObject p = new JsonObject();
    p.addProperty("expression", js);
    send("Runtime.evaluate", p);
  }

  /** Chosen by hand, so a tab that opens doesn't take the screen over from under you. */
  static void select(String id) { chosen = id; }

  /** Opens a new tab on Brave Search. */
  static void newTab() { open("https://search.brave.com/"); }

  /** Closes a tab. */
  static void close(String id) {
    JsonObject p = new JsonObject();
    p.addProperty("targetId", id);
    call("Target.closeTarget", p, null);
  }

  // ---------------------------------------------------------------------------------------
  // profiles
  // ---------------------------------------------------------------------------------------

  /** Brave's usual user data folder. */
  static File mainProfile() {
    // A missing os.name gives "", which falls through to the Linux path.
    String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    String home = System.getProperty("user.home");
    if (os.contains("win"))
      return new File(System.getenv("LOCALAPPDATA"), "BraveSoftware/Brave-Browser/User Data");
    if (os.contains("mac"))
      return new File(home, "Library/Application Support/BraveSoftware/Brave-Browser");
    return new File(home, ".config/BraveSoftware/Brave-Browser");
  }

  /** The profile of the Brave we start ourselves, kept in the game directory. */
  static File separateProfile() {
    return new File(Minecraft.getInstance().gameDirectory, "dradanor/brave-profile");
  }

  /** Opens a url in the everyday Brave. */
  static void openMain(String url) {
    File brave = bravePath();
    if (brave == null) return;
    try {
      new ProcessBuilder(brave.getAbsolutePath(), url)
          .redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD)
          .start();
      launchedAt = System.currentTimeMillis();
    } catch (Exception e) {
      DradaNor.LOGGER.warn("Couldn't open Brave", e);
    }
  }

  /** Starts the separate Brave with remote debugging switched on. */
  static void launch(String url) {
    File brave = bravePath();
    if (brave == null) { state = State.NOT_INSTALLED; return; }

    File profile = separateProfile();
    // The user data folder has to exist. A folder that is already there is fine.
    profile.mkdirs();

    java.util.List<String> cmd = new java.util.ArrayList<>(List.of(
        brave.getAbsolutePath(),
        "--remote-debugging-port=" + PORT,
        "--user-data-dir=" + profile.getAbsolutePath(),
        "--no-first-run",
        "--no-default-browser-check",
        // Keep Brave drawing while other windows cover it.
        "--disable-backgrounding-occluded-windows",
        "--disable-renderer-backgrounding",
        "--disable-background-timer-throttling",
        "--disable-features=CalculateNativeWinOcclusion"));
    if (url != null) cmd.add(url);
    try {
      new ProcessBuilder(cmd)
          .redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD)
          .start();
      launchedAt = System.currentTimeMillis();
      newTabAt = launchedAt; // so pick() doesn't open another tab straight away
      state = State.LAUNCHING;
    } catch (Exception e) {
      DradaNor.LOGGER.warn("Couldn't start Brave", e);
    }
  }

  private static boolean braveRunning() {
    try {
      // A process whose command can't be read counts as not Brave.
      return ProcessHandle.allProcesses().anyMatch(p ->
          p.info().command().map(c -> {
            String s = c.toLowerCase(Locale.ROOT);
            return s.endsWith("brave.exe") || c.endsWith("/brave")
                || c.contains("Brave Browser");
          }).orElse(false));
    } catch (Exception e) {
      return false;
    }
  }

  static File bravePath() {
    List<String> candidates = new ArrayList<>();
    String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    if (os.contains("win")) {
      for (String env : new String[] {"ProgramFiles", "ProgramFiles(x86)", "LOCALAPPDATA"}) {
        String root = System.getenv(env);
        if (root != null) candidates.add(root + "\\BraveSoftware\\Brave-Browser\\Application\\brave.exe");
      }
    } else if (os.contains("mac")) {
      candidates.add("/Applications/Brave Browser.app/Contents/MacOS/Brave Browser");
    } else {
      candidates.addAll(List.of("/usr/bin/brave-browser", "/usr/bin/brave",
          "/snap/bin/brave", "/opt/brave.com/brave/brave"));
    }
    // The first existing file wins, so the order of candidates matters.
    for (String c : candidates) {
      File f = new File(c);
      if (f.isFile()) return f;
    }
    return null;
  }

  private static String str(JsonObject o, String k) {
    JsonElement e = o.get(k);
    // Missing or JSON null gives "", so callers can use equals and startsWith without null checks.
    return e == null || e.isJsonNull() ? "" : e.getAsString();
  }
}

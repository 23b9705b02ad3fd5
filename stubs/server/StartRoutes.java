/*
 * Part of the stand-in backend (see StubServer): the start screen's ads and their images.
 */
package server;

class StartRoutes {

    static void register(final StubServer s) {
        s.store.seed("start");
        s.route("/api/index/advert", req -> StubServer.ok(s.store.table("adverts")));
        // The ad images: a plain placeholder picture, a 1x1 PNG.
        s.route("/static/ad.png", req -> java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
    }
}

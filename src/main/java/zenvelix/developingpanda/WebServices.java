package zenvelix.developingpanda;

public class WebServices {
    // the server's base address: this machine, where the server stand-in listens
    public static String base = "http://localhost:8080/";

    public static String addwallet() {
        return base + "addwallet";
    }

    public static String notificationlink() {
        return base + "notification";
    }
}

package model;

/**
 * The global-id endpoint's reply, read with Gson.
 */
public class RegisterResponse {
    public int status;
    public Data data;

    public static class Data {
        public String globalId;
        public boolean success;
    }
}

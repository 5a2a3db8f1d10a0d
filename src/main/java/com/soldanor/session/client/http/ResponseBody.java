package com.soldanor.session.client.http;

/**
 * A decoded body: a range of bytes.
 */
public class ResponseBody {

    private final byte[] data;

    private final int offset;

    private final int length;

    /**
     * @param coding the content coding the bytes still carry, null when they are decoded
     */
    public ResponseBody(ChunkedBodyDecoder owner, byte[] data, int offset, int length, String coding) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public static byte[] dataOf(ResponseBody body) {
        return body.data;
    }

    public static int offsetOf(ResponseBody body) {
        return body.offset;
    }

    public static int lengthOf(ResponseBody body) {
        return body.length;
    }
}

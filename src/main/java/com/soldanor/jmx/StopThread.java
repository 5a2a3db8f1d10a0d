/*
 * Thread whose run method stops the server through ServerControl, passing a reason string that is
 * built once when the class loads.
 */
package com.soldanor.jmx;

import com.soldanor.control.ServerControl;

class StopThread extends Thread {

    private final static String STOP_REASON = decode("".toCharArray());

    // XOR-decodes an obfuscated constant in place
    private static String decode(char[] chars) {
        int index = 0;
        while (index < chars.length) {
            // Each character is XORed with 111 combined with a key from mask, with keys cycling
            // over seven positions, so applying the same transform twice restores the input; the
            // result is then interned.
            chars[index] = (char) (chars[index] ^ (111 ^ mask(index % 7)));
            index++;
        }
        return new String(chars).intern();
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 98;
            case 1:
                return 27;
            case 2:
                return 114;
            case 3:
                return 12;
            case 4:
                return 57;
            case 5:
                return 89;
            default:
                // Position 6 falls through to this default.
                return 59;
        }
    }

    /*
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        ServerControl.stop(StopThread.STOP_REASON);
    }

}

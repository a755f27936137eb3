/*
 * Runs an environment check that stops the app when either of two probes succeeds. The first probe
 * tries to start a process whose command is rebuilt from a list of byte codes. The second looks
 * for any of several regular files whose paths are rebuilt the same way. verifyEnvironment runs
 * the probes in that order and, on the first hit, throws McareFrameworkException with one of two
 * messages, picked by the default locale's country. Every string passes through toDecodedString,
 * and nothing is kept between calls, so each call repeats both probes.
 */
package app.mcare;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.logging.Logger;
import java.nio.charset.StandardCharsets;

import framework.McareFrameworkException;

public class EnvironmentChecker {

    /**
     * Each element must be a Number, and both Integer and Byte work; any other type fails with
     * ClassCastException. intValue is cut to its low 8 bits, so a Byte holding (byte) 0xEB, which
     * is -21, keeps the same bit pattern, and an Integer 0x73 stays 0x73. All bytes are then
     * decoded as one UTF-8 sequence, so a multi-byte character only comes out whole if its bytes
     * stay adjacent and in order.
     */
    private static String toDecodedString(ArrayList codes){
        ArrayList<Byte> byteList = new ArrayList<>();
        for (Object b : codes) {
            byteList.add((byte) ((Number) b).intValue());
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);

        for (Byte b : byteList) {
            try {
                // The stream writes to memory, so the IOException that writeByte declares is not
                // expected here; if one did occur, that byte would be dropped after printing to
                // standard output.
                dos.writeByte(b);
            } catch (IOException e) {
                System.out.println("exception");
            }
        }

        byte[] bytes = os.toByteArray();
        String result = new String(bytes, StandardCharsets.UTF_8);
        return result;

    }

    /**
     * Returns normally only when both probes miss; otherwise it always throws, so callers treat
     * the exception as the signal to stop.
     */
    public static void verifyEnvironment() throws McareFrameworkException {
        // The || short-circuits: when the command starts, the file scan is skipped entirely.
        if (canExecuteCommand() || anyPathExists()) {
            String message = "";
            ArrayList main = new ArrayList<>();
            ArrayList main2 = new ArrayList<>();

            // This list is built from signed byte literals and is used only for the KR case; the
            // second list below serves every other country.
            main.add((byte) 0xEB);
            main.add((byte) 0xA3);
            main.add((byte) 0xA8);
            main.add((byte) 0xED);
            main.add((byte) 0x8C);
            main.add((byte) 0x85);
            main.add((byte) 0xED);
            main.add((byte) 0x8F);
            main.add((byte) 0xB0);
            main.add((byte) 0xEC);
            main.add((byte) 0x9D);
            main.add((byte) 0x80);
            main.add((byte) 0x20);
            main.add((byte) 0xEC);
            main.add((byte) 0xA7);
            main.add((byte) 0x80);
            main.add((byte) 0xEC);
            main.add((byte) 0x9B);
            main.add((byte) 0x90);
            main.add((byte) 0xED);
            main.add((byte) 0x95);
            main.add((byte) 0x98);
            main.add((byte) 0xEC);
            main.add((byte) 0xA7);
            main.add((byte) 0x80);
            main.add((byte) 0x20);
            main.add((byte) 0xEC);
            main.add((byte) 0x95);
            main.add((byte) 0x8A);
            main.add((byte) 0xEC);
            main.add((byte) 0x8A);
            main.add((byte) 0xB5);
            main.add((byte) 0xEB);
            main.add((byte) 0x8B);
            main.add((byte) 0x88);
            main.add((byte) 0xEB);
            main.add((byte) 0x8B);
            main.add((byte) 0xA4);
            main.add((byte) 0x2E);

            main2.add((byte)0x52);
            main2.add((byte)0x6F);
            main2.add((byte)0x6F);
            main2.add((byte)0x74);
            main2.add((byte)0x69);
            main2.add((byte)0x6E);
            main2.add((byte)0x67);
            main2.add((byte)0x20);
            main2.add((byte)0x70);
            main2.add((byte)0x68);
            main2.add((byte)0x6F);
            main2.add((byte)0x6E);
            main2.add((byte)0x65);
            main2.add((byte)0x20);
            main2.add((byte)0x69);
            main2.add((byte)0x73);
            main2.add((byte)0x20);
            main2.add((byte)0x6E);
            main2.add((byte)0x6F);
            main2.add((byte)0x74);
            main2.add((byte)0x20);
            main2.add((byte)0x73);
            main2.add((byte)0x75);
            main2.add((byte)0x70);
            main2.add((byte)0x70);
            main2.add((byte)0x6F);
            main2.add((byte)0x72);
            main2.add((byte)0x74);
            main2.add((byte)0x65);
            main2.add((byte)0x64);
            main2.add((byte)0x2E);

            // Only an exact "KR" picks the first list; a locale with no region or any other region
            // falls to the second.
            String contryCode = Locale.getDefault().getCountry();
            if(contryCode.equals("KR")){
                message = toDecodedString(main);
            }else{
                message = toDecodedString(main2);
            }

            throw new McareFrameworkException(message);
        }
    }

    /**
     * A started process counts as a hit: exec returns once the process is launched, whatever its
     * exit status. Only an IOException, thrown when the command cannot be run, yields false. Other
     * exceptions from exec, such as SecurityException, are not caught and reach
     * verifyEnvironment's caller.
     */
    private static boolean canExecuteCommand() {
        ArrayList command = new ArrayList<>();
        command.add(0x73);
        command.add(0x75);

        try {
            Runtime.getRuntime().exec(
                    toDecodedString(command));
            return true;
        } catch (IOException e) {
            // Clear.
            Logger.log(EnvironmentChecker.class, "Clear.");
            return false;
        }
    }

    /**
     * Rebuilds seven candidate paths and checks them in order, returning true at the first one
     * that exists as a regular file. A directory at one of those paths does not count.
     */
    private static boolean anyPathExists() {
        ArrayList path1 = new ArrayList<>();
        path1.add(0x2F);
        path1.add(0x73);
        path1.add(0x62);
        path1.add(0x69);
        path1.add(0x6E);
        path1.add(0x2F);
        path1.add(0x73);
        path1.add(0x75);

        ArrayList path2 = new ArrayList<>();
        path2.add(0x2F);
        path2.add(0x73);
        path2.add(0x79);
        path2.add(0x73);
        path2.add(0x74);
        path2.add(0x65);
        path2.add(0x6D);
        path2.add(0x2F);
        path2.add(0x73);
        path2.add(0x75);

        ArrayList path3 = new ArrayList<>();
        path3.add(0x2F);
        path3.add(0x73);
        path3.add(0x79);
        path3.add(0x73);
        path3.add(0x74);
        path3.add(0x65);
        path3.add(0x6D);
        path3.add(0x2F);
        path3.add(0x62);
        path3.add(0x69);
        path3.add(0x6E);
        path3.add(0x2F);
        path3.add(0x73);
        path3.add(0x75);

        ArrayList path4 = new ArrayList<>();
        path4.add(0x2F);
        path4.add(0x73);
        path4.add(0x79);
        path4.add(0x73);
        path4.add(0x74);
        path4.add(0x65);
        path4.add(0x6D);
        path4.add(0x2F);
        path4.add(0x73);
        path4.add(0x62);
        path4.add(0x69);
        path4.add(0x6E);
        path4.add(0x2F);
        path4.add(0x73);
        path4.add(0x75);

        ArrayList path5 = new ArrayList<>();
        path5.add(0x2F);
        path5.add(0x73);
        path5.add(0x79);
        path5.add(0x73);
        path5.add(0x74);
        path5.add(0x65);
        path5.add(0x6D);
        path5.add(0x2F);
        path5.add(0x78);
        path5.add(0x62);
        path5.add(0x69);
        path5.add(0x6E);
        path5.add(0x2F);
        path5.add(0x73);
        path5.add(0x75);

        ArrayList path6 = new ArrayList<>();
        path6.add(0x2F);
        path6.add(0x64);
        path6.add(0x61);
        path6.add(0x74);
        path6.add(0x61);
        path6.add(0x2F);
        path6.add(0x64);
        path6.add(0x61);
        path6.add(0x74);
        path6.add(0x61);
        path6.add(0x2F);
        path6.add(0x63);
        path6.add(0x6F);
        path6.add(0x6D);
        path6.add(0x2E);
        path6.add(0x6E);
        path6.add(0x6F);
        path6.add(0x73);
        path6.add(0x68);
        path6.add(0x75);
        path6.add(0x66);
        path6.add(0x6F);
        path6.add(0x75);
        path6.add(0x2E);
        path6.add(0x61);
        path6.add(0x6E);
        path6.add(0x64);
        path6.add(0x72);
        path6.add(0x6F);
        path6.add(0x69);
        path6.add(0x64);
        path6.add(0x2E);
        path6.add(0x73);
        path6.add(0x75);

        ArrayList path7 = new ArrayList<>();
        path7.add(0x2F);
        path7.add(0x73);
        path7.add(0x79);
        path7.add(0x73);
        path7.add(0x74);
        path7.add(0x65);
        path7.add(0x6D);
        path7.add(0x2F);
        path7.add(0x61);
        path7.add(0x70);
        path7.add(0x70);
        path7.add(0x2F);
        path7.add(0x53);
        path7.add(0x75);
        path7.add(0x70);
        path7.add(0x65);
        path7.add(0x72);
        path7.add(0x55);
        path7.add(0x73);
        path7.add(0x65);
        path7.add(0x72);
        path7.add(0x2E);
        path7.add(0x61);
        path7.add(0x70 );
        path7.add(0x6B);

        String[] paths = new String[]{
                toDecodedString(path1),
                toDecodedString(path2),
                toDecodedString(path3),
                toDecodedString(path4),
                toDecodedString(path5),
                toDecodedString(path6),
                toDecodedString(path7)
        };

        for(String k : paths){
            File f = new File(k);
            if(f.exists() && f.isFile()) {
                return true;
            }
        }

        // Reached only when none of the seven paths is a regular file.
        return false;
    }
}

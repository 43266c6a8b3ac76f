package com.telvizo.cgh.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

/**
 * Helpers shared by the screens.
 */
public class CytoUtil {

    /** The key of the passwords the program stores (AES-128). */
    private static final byte[] PASS_KEY = "tvz.cyto.pw.key1".getBytes(StandardCharsets.US_ASCII);

    /** The length of the random IV written before each encrypted password. */
    private static final int IV_LENGTH = 12;

    /**
     * A read-only pane showing the web page; the page loads in the background.
     * @param scrollable whether the pane comes in a scroll pane
     */
    public static JComponent getPaneForWebPage(final String url, boolean scrollable) {
        final JEditorPane page = new JEditorPane();
        page.setEditable(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws IOException {
                page.setPage(url);
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception e) {
                    page.setText(url);
                }
            }
        }.execute();
        return scrollable ? new JScrollPane(page) : page;
    }

    /**
     * The password encrypted for storing in a settings file: AES-GCM with the program's key, a new
     * random IV before the cipher text, all as Base64 text. decryptPass reads it back.
     */
    public static String encryptPass(String password) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] text = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, text, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, text, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password that encryptPass encrypted; IllegalArgumentException for any other text. */
    public static String decryptPass(String encrypted) {
        try {
            byte[] text = Base64.getDecoder().decode(encrypted.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASS_KEY, "AES"), new GCMParameterSpec(128, text, 0, IV_LENGTH));
            return new String(cipher.doFinal(text, IV_LENGTH, text.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not a password encrypted by the program", e);
        }
    }

    /**
     * The canonical file of child in parent (a File or a path; null for child alone, against the
     * working directory); the absolute one when it cannot be canonicalized. dir tells that the path
     * names a folder; both resolve alike.
     */
    public static File getCanonicalizedFile(Object parent, String child, boolean dir) {
        File file = parent == null ? new File(child) : new File(parent.toString(), child);
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    /**
     * Turns the report images in the folder (and its subfolders) into the format Bench Lab CNV
     * takes: each image that is not a PNG is rewritten as a PNG of the same name.
     */
    public static void convertImageAsPerCartagenia(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                convertImageAsPerCartagenia(file);
            } else if (!name.toLowerCase().endsWith(".png")) {
                BufferedImage image = ImageIO.read(file);
                int dot = name.lastIndexOf('.');
                File png = new File(folder, (dot < 0 ? name : name.substring(0, dot)) + ".png");
                if (image != null && ImageIO.write(image, "png", png)) {
                    Files.delete(file.toPath());
                }
            }
        }
    }
}

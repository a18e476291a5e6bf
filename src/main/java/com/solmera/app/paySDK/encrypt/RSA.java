/*
 * Creates the merchant RSA key pair and reads back its public half. rsaKeyPairFormKS must have run
 * before rsaPublicKey, which reads the same private file through the application context. Both
 * methods turn I/O and provider errors into IllegalStateException.
 */
package com.solmera.app.paySDK.encrypt;

import android.content.Context;

import com.solmera.app.WXApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * 商户密钥对：RSA-2048，保存在应用私有存储中
 */
public class RSA {
    private static final String KEY_FILE = "merchant_rsa_keypair";

    /** 生成新的密钥对并保存 */
    public static void rsaKeyPairFormKS(Context context) {
        // MODE_PRIVATE truncates any existing file, so each call replaces the stored pair and the
        // public key changes with it.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(KEY_FILE, Context.MODE_PRIVATE))) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            // Java serialisation writes the whole KeyPair, the private key included, to the file.
            out.writeObject(generator.generateKeyPair());
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 保存的公钥 */
    public static PublicKey rsaPublicKey() {
        // Reads through WXApplication's context, so it works only after the application has been
        // created. A missing file throws FileNotFoundException, which is wrapped like the other
        // errors.
        try (ObjectInputStream in = new ObjectInputStream(WXApplication.getContext().openFileInput(KEY_FILE))) {
            return ((KeyPair) in.readObject()).getPublic();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

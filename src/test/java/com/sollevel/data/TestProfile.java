package com.sollevel.data;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Writes files into the provisioned profile folder (Config.getProfilePath), as provisioning would. */
public final class TestProfile {
    private TestProfile() {
    }

    public static File write(Context ctx, String name, String text) throws IOException {
        Config.getInstance(ctx);
        File profile = new File(Config.getProfilePath());
        profile.mkdirs();
        File file = new File(profile, name);
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }
}

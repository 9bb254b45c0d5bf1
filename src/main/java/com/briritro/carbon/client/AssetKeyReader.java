/*
 * Supplies Keyczar key material from files bundled in the app's assets, so a Crypter can be built
 * without any on-device key store. Both key lookups return the same single asset, whatever version
 * is asked for. Any read failure is rethrown as a KeyczarException that carries only the I/O
 * message.
 */
package com.briritro.carbon.client;

import android.content.res.AssetManager;

import com.briritro.android.util.Dialogs;

import java.io.IOException;

import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

class AssetKeyReader implements KeyczarReader
{
    private final AssetManager _assets;

    AssetKeyReader(AssetManager assets)
    {
        _assets = assets;
    }

    @Override
    public String getKey() throws KeyczarException
    {
        try
        {
            return Dialogs.readStream(_assets.open("csks1/public/1"));
        }
        catch (IOException ex)
        {
            throw new KeyczarException(ex.getMessage());
        }
    }

    @Override
    public String getKey(int version) throws KeyczarException
    {
        // The version is ignored: every request is answered with the one bundled key.
        return getKey();
    }

    @Override
    public String getMetadata() throws KeyczarException
    {
        try
        {
            return Dialogs.readStream(_assets.open("csks1/public/meta"));
        }
        catch (IOException ex)
        {
            throw new KeyczarException(ex.getMessage());
        }
    }
}

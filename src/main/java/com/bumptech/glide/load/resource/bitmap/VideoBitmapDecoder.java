/*
 * Decodes one frame of a video, read from a file descriptor, into a Bitmap resource that shares
 * the decoder's BitmapPool. Two disk options pick the frame: TARGET_FRAME gives the time, and
 * FRAME_OPTION gives an optional mode that is passed on to the retriever. Each option has a
 * cache-key updater that hashes its key bytes plus the value's big-endian bytes, so different
 * frame requests get different cache keys. decode builds a fresh MediaMetadataRetriever from the
 * factory, reads the frame, releases the retriever, closes the descriptor and wraps the bitmap
 * with the pool.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VideoBitmapDecoder
  implements ResourceDecoder<ParcelFileDescriptor, Bitmap>
{
  public static final Option<Integer> FRAME_OPTION = Option.disk("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.FrameOption", null, new Option.CacheKeyUpdater<Integer>()
  {
    // This one 4-byte buffer belongs to the single static updater and is shared by every cache-key
    // computation, so writes to it are synchronized and its position is reset to 0 before putInt.
    private final ByteBuffer buffer = ByteBuffer.allocate(4);
    
    @Override
    public void update(byte[] keyBytes, Integer value, MessageDigest digest)
    {
      // An unset FRAME_OPTION adds nothing to the digest, not even its key bytes.
      if (value == null) {
        return;
      }
      digest.update(keyBytes);
      synchronized (this.buffer)
      {
        this.buffer.position(0);
        // ByteBuffer defaults to big-endian, so value 3 adds the bytes 00 00 00 03, which is the
        // whole backing array.
        digest.update(this.buffer.putInt(value.intValue()).array());
        return;
      }
    }
  });
  private static final MediaMetadataRetrieverFactory DEFAULT_FACTORY = new MediaMetadataRetrieverFactory();
  /**
   * The default of -1 selects the retriever's default frame in decode.
   */
  public static final Option<Long> TARGET_FRAME = Option.disk("com.bumptech.glide.load.resource.bitmap.VideoBitmapDecode.TargetFrame", Long.valueOf(-1L), new Option.CacheKeyUpdater<Long>()
  {
    private final ByteBuffer buffer = ByteBuffer.allocate(8);
    
    @Override
    public void update(byte[] keyBytes, Long value, MessageDigest digest)
    {
      // The key bytes are always hashed here, so even the default -1 adds them plus eight 0xFF
      // bytes.
      digest.update(keyBytes);
      synchronized (this.buffer)
      {
        this.buffer.position(0);
        digest.update(this.buffer.putLong(value.longValue()).array());
        return;
      }
    }
  });
  private final BitmapPool bitmapPool;
  
  private final MediaMetadataRetrieverFactory factory;
  
  public VideoBitmapDecoder(Context context)
  {
    this(Glide.get(context).getBitmapPool());
  }
  
  public VideoBitmapDecoder(BitmapPool bitmapPool)
  {
    this(bitmapPool, DEFAULT_FACTORY);
  }
  
  /**
   * Package-private so that another retriever factory can be supplied in place of DEFAULT_FACTORY.
   */
  VideoBitmapDecoder(BitmapPool bitmapPool, MediaMetadataRetrieverFactory retrieverFactory)
  {
    this.bitmapPool = bitmapPool;
    this.factory = retrieverFactory;
  }
  
  @Override
  public Resource<Bitmap> decode(ParcelFileDescriptor data, int width, int height, Options options)
    throws IOException
  {
    long targetFrame = options.get(TARGET_FRAME).longValue();
    // Any negative value other than -1 is rejected before a retriever is built, e.g. -5 throws
    // IllegalArgumentException.
    if ((targetFrame < 0L) && (targetFrame != -1L)) {
      throw new IllegalArgumentException("Requested frame must be non-negative, or DEFAULT_FRAME, given: " + targetFrame);
    }
    Integer frameOption = options.get(FRAME_OPTION);
    // A new retriever is built on every call and is always released in the finally block, whether
    // or not the frame was read.
    MediaMetadataRetriever retriever = this.factory.build();
    Bitmap bitmap;
    try
    {
      retriever.setDataSource(data.getFileDescriptor());
      // -1 asks the retriever for its default frame
      if (targetFrame == -1L) {
        bitmap = retriever.getFrameAtTime();
      } else if (frameOption == null) {
        bitmap = retriever.getFrameAtTime(targetFrame);
      } else {
        bitmap = retriever.getFrameAtTime(targetFrame, frameOption.intValue());
      }
    }
    catch (RuntimeException ex)
    {
      // Retriever failures such as a bad data source surface as IOException, the only checked
      // exception decode declares.
      throw new IOException(ex);
    }
    finally
    {
      retriever.release();
    }
    // The decoder closes the descriptor it was given, so the caller must not use it afterwards.
    data.close();
    return BitmapResource.obtain(bitmap, this.bitmapPool);
  }
  
  @Override
  public boolean handles(ParcelFileDescriptor data, Options options)
  {
    // Accepts every descriptor, so unreadable data is only detected when decode runs.
    return true;
  }
  
  static class MediaMetadataRetrieverFactory
  {
    public MediaMetadataRetriever build()
    {
      return new MediaMetadataRetriever();
    }
  }
}

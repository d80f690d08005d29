/*
 * Wraps one MMAPI Player built from a resource name or a byte array; at most one sound at a time
 * is held in AudioController.currentSound. acquire creates and realizes the player on first use
 * and counts references, and releaseRef closes the player when the count reaches zero. play stops
 * the current sound, then rewinds this one and starts it. stop, or reaching the end of the media,
 * gives back the reference play took.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Sound
implements PlayerListener
{
	public Object source;
	public String mimeType;
	public boolean looping;
	public Player player;
	/**
	 * Counts outstanding acquire calls; each must be matched by one releaseRef.
	 */
	public int refCount;

	public Sound(String pResource, String pType, boolean pLoop)
	{
		this.source = pResource;
		this.mimeType = pType;
		this.looping = pLoop;
	}

	/**
	 * Once a player is closed here, source is null, so a later acquire can no longer rebuild it.
	 */
	public final void release()
	{
		if (this.player != null)
		{
			this.player.close();
			this.player = null;
			this.source = null;
			this.mimeType = null;
		}
	}

	public final void acquire()
	{
		// The count rises even when the player exists or creation fails, so every call pairs with
		// one releaseRef.
		this.refCount += 1;
		if (this.player != null)
		{
			return;
		}

		InputStream lStream = null;
		try
		{
			if ((this.source instanceof String))
			{
				lStream = kor.openResource((String)this.source);
			}
			else
			{
				lStream = new ByteArrayInputStream((byte[])this.source);
			}

			this.player = Manager.createPlayer(lStream, this.mimeType);
			this.player.addPlayerListener(this);
			this.player.realize();
			if (this.looping)
			{
				// A loop count of -1 repeats playback without end.
				this.player.setLoopCount(-1);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Without a player nothing else will close the opened stream.
			if ((this.player == null) && (lStream != null))
			{
				try
				{
					lStream.close();
				}
				catch (Exception lEx)
				{
				}
			}
		}
	}

	public final void releaseRef()
	{
		if (this.refCount > 0)
		{
			this.refCount -= 1;
			if ((this.refCount <= 0) && (this.player != null))
			{
				this.player.close();
				this.player = null;
			}
		}
	}

	public final void play()
	{
		try
		{
			if (AudioController.currentSound != null)
			{
				AudioController.currentSound.stop();
			}

			acquire();
			if (this.player == null)
			{
				releaseRef();
				return;
			}

			try
			{
				this.player.setMediaTime(0L);
			}
			catch (MediaException mediaException)
			{
			}

			AudioController.currentSound = this;
			this.player.start();
		}
		catch (Exception lEx1)
		{
			AudioController.currentSound = null;
			// stop no longer matches this sound, so the reference taken by acquire is dropped here.
			releaseRef();
		}
	}

	public final void stop()
	{
		if (AudioController.currentSound != this)
		{
			return;
		}

		AudioController.currentSound = null;
		releaseRef();
		try
		{
			// States above REALIZED (200) are PREFETCHED and STARTED; deallocate returns the
			// player to realized and frees prefetched resources.
			if (this.player.getState() > 200)
			{
				this.player.deallocate();
			}
		}
		catch (Exception lEx1)
		{
		}
	}

	public final void playerUpdate(Player pPlayer, String pEvent, Object pData)
	{
		// At the end of playback the current sound is stopped, which drops its reference. A looping
		// sound plays on and never reaches the end.
		if ((pEvent == "endOfMedia") && (AudioController.currentSound != null) && (AudioController.currentSound.player == pPlayer))
		{
			AudioController.currentSound.stop();
		}
	}
}

/*
 * Plays short effects through one SoundPool and music through one MediaPlayer per track name,
 * loading both from asset folders given to the constructor. Effect ids are cached by path; each
 * play fills a reusable SoundEntry slot that update() frees after a countdown, and positioned
 * effects are attenuated and panned against the listener set by setListener. When a play starts
 * loading a sample, a PendingSound is kept and the load-complete listener plays it again once the
 * pool has it. pause and resume remember which tracks were playing, and destroy releases the pool
 * and all players.
 */
package com.melvevio.ogre3d;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SoundManager {
	private static final String TAG = "SoundManager";

	public native void init();
	
	/**
	 * Listener pose set by setListener and read by setSoundPosition; toObject and plane are reused
	 * scratch vectors.
	 */
	private Vector3 listenerPosition = new Vector3(0,0,0);
	private Vector3 listenerDirection = new Vector3(0,0,0);
	
	private Vector3 toObject = new Vector3();	
	private Vector3 plane = new Vector3();
	private Vector3 up = new Vector3(0,1,0);

	/**
	 * One slot per started effect stream; isFree marks a slot that getEntry may reuse.
	 */
	private static class SoundEntry
	{ 
	    public boolean isFree;
	    public int soundId;
	    public int streamId;
	    public Vector3 position;
	    public String path;
	    public boolean relative;
	    public float volume;
	    /**
	     * Countdown decreased by update's dt; a non-looping entry is freed once it drops below
	     * zero.
	     */
	    public float time;
	    public boolean loop;
	    
	    float x;
	    float y;
	    
	    float z;
	    
	    public SoundEntry()
	    {
	    	isFree = true;
	    }
	}
		
	/**
	 * Request kept when a play started the load, so it can be repeated once the pool reports that
	 * sample loaded.
	 */
	private static class PendingSound
	{
	  public int id ;
	  public String name;
	  public float volume = 1;
	  public boolean loop = false;
	  public boolean relative = false;
	  float x;
	  float y;
	  
	  float z;
	}

	private static class Music
	{
	  public MediaPlayer mp;
	  public String name;	 
	  float volume = 1;
	  /**
	   * True while the player can start without another prepare(); stopMusic clears it.
	   */
	  boolean prepared;
	}
		
	public void loadAll()
	{
		Log.d(TAG,"loadAll");
	}

    private SoundPool.OnLoadCompleteListener completeListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int soundId, int status) {

            // Matches by sample id, so every pending request for that sample is played again
            // through the regular playSound overloads, which now find the id cached.
            for(PendingSound ps : pendingSounds) {
                if(ps.id == soundId) {
                    if(ps.relative) {
                        playSound(ps.name,ps.x,ps.y,ps.z,ps.volume,ps.loop);
                    } else {
                        playSound(ps.name,ps.volume,ps.loop);
                    }
                }
            }

        }
    };

    private Music getMusic(String name) {
      for(Music m : musics) {
        if(m.name.equals(name)) {
          return m;
        }
      }

      return null;
    }

    // returns {soundId, 1 if loading was started by this call else 0}
    private int[] getSound(String path) {
        int soundId;
        int loadStatus = 0;

        // A path that failed to open is not cached, so a later call tries again; soundId stays 0
        // in that case.
        if(soundIds.containsKey(path)) {
            soundId = soundIds.get(path);
        } else {
            soundId = 0;

            try {
                AssetFileDescriptor afd = activity.getAssets().openFd(soundDir + "/" + path);
                // load() returns at once; the sample is usable only after onLoadComplete fires for
                // this id.
                soundId = soundPool.load(afd, 1);

                soundIds.put(path, soundId);
                loadStatus = 1;
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int[] a = new int[2];
        a[0] = soundId;
        a[1] = loadStatus;

        return a;
    }

    public void playMusic(String name,boolean loop,float volume)
    {
        Log.d(TAG, "play music : "+name+" loop: "+loop);

        Music m = getMusic(name);

        // An existing player is restarted only when it is not playing. prepare() is needed before
        // its first start and again after stop(), not after a pause or the end of the track.
        if(m != null) {
            m.volume = volume;
            if(!m.mp.isPlaying()) {
                try {
                    if(!m.prepared) {
                        m.mp.prepare();
                        m.prepared = true;
                    }
                    m.mp.setVolume(volume,volume);
                    m.mp.setLooping(loop);
                    m.mp.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        } else {
            AssetFileDescriptor afd  = null;
            MediaPlayer mp = null ;
            try {
                afd = activity.getAssets().openFd(musicDir + "/" + name);
                mp = new MediaPlayer();
                mp.setOnErrorListener(mpErrorListener);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                Music tMusic = new Music();
                tMusic.name = name;
                tMusic.mp = mp;
                tMusic.volume = volume;
                // New entries are registered before prepare(), so a second playMusic call with
                // this name takes the branch above.
                tMusic.prepared = true;
                musics.add(tMusic);
                mp.setLooping(loop);
                mp.setVolume(volume, volume);
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(mp != null) {
                try {
                    // prepare() blocks until the track is ready, then playback starts at once.
                    mp.prepare();
                    mp.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private MediaPlayer.OnErrorListener mpErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            return false;
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };
    public void stopMusic(String  name)
    {
        Log.d(TAG,"stop music : "+name);
        for(Music m:musics)
        {
            if(m.name.equals(name))
            {
                m.mp.stop();
                // A stopped player must be prepared again, so the next playMusic call does that.
                m.prepared = false;
                break;
            }
        }
    }

    public void pauseMusic(String  name)
    {
        Log.d(TAG,"pause music : "+name);
        for(Music m:musics)
        {
            if(m.name.equals(name))
            {
                // prepared stays true, so playMusic restarts a paused track without preparing it.
                m.mp.pause();
                break;
            }
        }
    }


    public void setMusicVolume(String name,float volume)
    {
        for(Music m:musics)
        {
            if(m.name.equals(name))
            {
                m.mp.setVolume(volume,volume);
                // Kept so getCurrentVolume reports what was set.
                m.volume = volume;
                break;
            }
        }
    }

    // return current volume of music , return 1 if can't find music
    public float getCurrentVolume(String name)
    {
        for(Music m:musics)
        {
            if(m.name.equals(name))
            {
                return m.volume;
            }
        }
        return 1;
    }



    /**
     * Unmuting sets every track to 1, not to its earlier volume: a track at 0.4 that is muted and
     * unmuted plays at 1.
     */
    public void setMusicMute(boolean mute)
    {
        if(mute)
        {
            for(Music m:musics)
            {
                m.volume = 0;
                m.mp.setVolume(0,0);
            }
        } else {
            for(Music m:musics)
            {
                m.volume = 1;
                m.mp.setVolume(1,1);
            }
        }
    }

	/**
	 * Looping entries are never freed here, only by stopSound; freeing marks the slot reusable but
	 * does not stop its stream.
	 */
	public void update(float dt)
	{
		int i = 0;
		int len = sounds.size();

		// Expired entries are gathered first and freed in a second pass, with soundsToRemove
		// reused between calls.
		for(i=0;i<len;i++) {
			SoundEntry entry = sounds.get(i);

			if(!entry.isFree) {
				if(!entry.loop) {
					entry.time -= dt;
					if(entry.time < 0) {
						soundsToRemove.add(entry);
					}
				}
			}
		}
		if(soundsToRemove.size() > 0) {
			int f = soundsToRemove.size();
			for(i=0;i<f;i++) {
				SoundEntry entry = soundsToRemove.get(i);
				entry.isFree = true;
			}
			soundsToRemove.clear();
		}
	}

	/**
	 * Returns the first free slot, or a new one appended, so the list grows to the largest number
	 * of entries in use at once.
	 */
	SoundEntry getEntry() {
		int size = sounds.size();
		int i  ;
		SoundEntry entry = null;

		for(i=0;i<size;i++) {
			SoundEntry candidate = sounds.get(i);
			if(candidate.isFree) {
				entry = candidate;
				break;
			}
		}
		if(entry == null) {
			entry = new SoundEntry();
			sounds.add(entry);
		}
		return entry;
	}

	public int playSound(String sound,float x,float y,float z,float volume,boolean loop)
	{

		int[] s = getSound(sound);

		final int soundId = s[0];
        final int loadStatus = s[1];

		// SoundPool takes -1 for endless looping and 0 for a single play.
		int loopingTrigger = -1;

        if(loop) {
            loopingTrigger = -1;
        } else {
            loopingTrigger = 0;
        }

		// Starts at the full volume on both sides; setSoundPosition below replaces that with the
		// positional mix.
		int streamId = soundPool.play(soundId,volume,volume,1, loopingTrigger, 1.0f);
		// The entry must be filled before setSoundPosition, which finds it by streamId.
		SoundEntry entry = getEntry();
        entry.isFree = false;
        entry.path = sound;
        entry.volume = volume;
        entry.soundId = soundId;
        entry.streamId = streamId;
        entry.relative = true;
        entry.time = 10; // just safe
        entry.loop = loop;

        entry.x = x;
        entry.y = y;
        entry.z = z;

        setSoundPosition(streamId,x,y,z);

        // sample is still loading: replay it once loading completes
        if(loadStatus != 0) {
            PendingSound ps = new PendingSound();

            ps.id = soundId;
            ps.name = sound;
            ps.volume = volume;
            ps.loop = loop;
            ps.relative = true;
            ps.x = x;
            ps.y = y;
            ps.z = z;
            pendingSounds.add(ps);
        }
        return streamId;
	}

	/**
	 * Only stores the pose; streams already playing get the new mix on their next setSoundPosition
	 * call.
	 */
	public void setListener(float x,float y, float z,float dirX,float dirY,float dirZ) {

		listenerPosition.set(x,y,z);
		listenerDirection.set(dirX,dirY,dirZ);
	}

	public void setSoundPosition(int streamId,float x,float y,float z) {
		for(SoundEntry entry : sounds) {
			// Only positioned, active entries with this stream id are changed; plain playSound
			// entries are skipped.
			if(!entry.isFree && entry.relative && streamId == entry.streamId) {

            entry.x = x;
            entry.y = y;
            entry.z = z;

			toObject.set(x,y,z);
			toObject.subtract(listenerPosition);

			// Horizontal vector at right angles to the listener's facing; its dot with the unit
			// direction to the sound, between -1 and 1, picks the side.
			plane.set(-listenerDirection.z,0,listenerDirection.x);
            plane.normalize();

			// The value normalize returns is used as the distance to the sound.
			float length = toObject.normalize();
			float dot = plane.dot(toObject);

			// attenuate by distance, then pan by the side the sound is on
			float vol = entry.volume;
            // Example: volume 1 at distance 2 gives 1/(1+1) = 0.5; at distance 18 it gives 0.1,
            // which is kept, and anything farther is cut to 0.
            vol *= 1/(1+length*0.5f);
            if(vol < 0.1) vol = 0;

			float rightVolume = vol;
            float leftVolume = vol;

            if(dot > 0) {
                // Example: with vol 0.5 and dot 1 the left side becomes 0 and the right stays 0.5;
                // dot 0.5 gives left 0.25.
                leftVolume  = vol - vol  * dot;
			}

			if(dot < 0) {
				rightVolume = vol + dot * vol;
			}

			soundPool.setVolume(streamId,leftVolume,rightVolume);
			}
		}

	}

	/**
	 * Matches the first slot with this stream id, free or not; a freed slot keeps its old id, so
	 * it reports false until it is reused.
	 */
	public boolean isValid(int streamId) {
        int size = sounds.size();
        int i  ;
        SoundEntry entry = null;

        for(i=0;i<size;i++) {
            SoundEntry candidate = sounds.get(i);
            if(streamId == candidate.streamId) {
                entry = candidate;
                break;
            }
        }

        if(entry != null) {
            return !entry.isFree;
        }
	    return false;
    }

	private Activity activity;
	private String soundDir;

	private String musicDir;

    private final SoundPool soundPool;

    private final Map<String, Integer> soundIds;

	private final Vector<SoundEntry> sounds;
	private final Vector<SoundEntry> soundsToRemove;

	private final Vector<Music> musics ;

    private final Vector<MediaPlayer> tmpPausedMp = new Vector<MediaPlayer>();

    private final Vector<PendingSound> pendingSounds = new Vector<PendingSound>();

    public SoundManager(Activity a, String soundRoot, String musicRoot){

        soundDir = soundRoot;
        musicDir = musicRoot;

        this.activity = a;

        // Up to 20 streams at once on the music stream; the listener is set before any load so no
        // completion is missed.
        soundPool = new SoundPool(20,AudioManager.STREAM_MUSIC,0);
        soundPool.setOnLoadCompleteListener(completeListener);

        soundIds = new HashMap<String, Integer>();

        sounds = new Vector<SoundEntry>();
        
        soundsToRemove = new Vector<SoundEntry>();

        musics = new Vector<Music>();

        // Runs after every field is set, so the native side can call back into this object.
        init();
	}



    public void registerSound(String name) {
        Log.d(TAG,"registerSound : "+name);

        // Because the id is cached here, a later playSound finds it loaded and queues no replay.
        if(soundIds.containsKey(name)) {
            return;
        }

        AssetFileDescriptor afd ;

        try {
            afd = activity.getAssets().openFd(soundDir+"/"+ name);
            int soundId = soundPool.load(afd, 1);
            soundIds.put(name, soundId);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Preloads a track without preparing or playing it, so playMusic prepares and starts it. Does
     * nothing if the name is already in the music list.
     */
    public void registerMusic(String name)
    {
        Log.d(TAG,"registerMusic : "+name);

        if(getMusic(name) != null) {
            return;
        }

        try {
            AssetFileDescriptor afd = activity.getAssets().openFd(musicDir + "/" + name);
            MediaPlayer mp = new MediaPlayer();
            mp.setOnErrorListener(mpErrorListener);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            Music tMusic = new Music();
            tMusic.name = name;
            tMusic.mp = mp;
            musics.add(tMusic);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * The pool and the music players are released, so this manager cannot play effects or music
     * afterwards.
     */
    public void destroy(){
        Log.d(TAG,"destroy");

        for(Music m : musics)
        {
            m.mp.stop();
            m.mp.release();
        }

        soundPool.release();
    }

    public void pause() {
        Log.d(TAG,"pause");
        // Only tracks that were playing are recorded, so resume restarts those and leaves paused
        // or stopped ones alone.
        for(Music m:musics ){


            if(m.mp.isPlaying()){
                m.mp.pause();
                tmpPausedMp.add(m.mp);

            }

            Log.d(TAG,"pause : "+m.name);
        }
        soundPool.autoPause();

    }

    public void resume() {
        Log.d(TAG,"resume");
        Log.d(TAG,"num musics = "+musics.size());

        for(MediaPlayer m:tmpPausedMp ){
             m.start();
        }

        // Cleared so that a second resume does not restart the same players again.
        tmpPausedMp.clear();

        soundPool.autoResume();

    }




    public int playSound(String sound,float volume,boolean loop) {
        int[] s = getSound(sound);

        final int soundId = s[0];
        final int loadStatus = s[1];

        int loopingTrigger = -1;

        if(loop) {
            loopingTrigger = -1;
        } else {
            loopingTrigger = 0;
        }

        int streamId = soundPool.play(soundId,volume,volume,1, loopingTrigger, 1.0f);
        SoundEntry entry = getEntry();
        entry.isFree = false;
        entry.volume = volume;
        entry.path = sound;
        entry.soundId = soundId;
        entry.streamId = streamId;
        // Not positioned, so setSoundPosition leaves this stream's volume as given.
        entry.relative = false;
        entry.time = 10; // just safe
        entry.loop = loop;

        // sample is still loading: replay it once loading completes
        if(loadStatus != 0) {
            PendingSound ps = new PendingSound();

            ps.id = soundId;
            ps.name = sound;
            ps.volume = volume;
            ps.loop = loop;
            ps.relative = false;

            pendingSounds.add(ps);
        }
        return streamId;
    }

    public void stopSound(String sound) {

        // Stops and frees every active entry for this path, including looping ones that update
        // never frees.
        for(SoundEntry entry:sounds) {
            if(entry.isFree)  continue;

            if(entry.path.equals(sound)) {
                int streamId = entry.streamId;
                entry.isFree = true;
                soundPool.stop(streamId);
            }
        }

    }

}

/*
 * Plays background music and sound effects from asset files. The constructor fills a Hashtable of
 * SoundStruct records keyed by each id's decimal string. Effects are loaded into a SoundPool up
 * front, while a music track is opened into a new looping MediaPlayer each time PlaySound is
 * called for it. The on/off flags gate PlaySound, and ResumnMusic replays the last music id that
 * was requested.
 */
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;

import jme2droid.lcdui.DisplayImpl;

public class SoundManager {

	public static final byte TYPE_MUSIC = 0x00;	//背景音乐
	public static final byte TYPE_SOUND = 0x01;	//音效

	//音乐播放器
	MediaPlayer mPlayerMusic;
	public boolean mIsMusicOn = true;
	public boolean mIsSoundOn = true;

    /**
     * Stays -1 until a music track is requested; ResumnMusic with -1 finds no table entry and
     * plays nothing.
     */
    public int mCurMusicId=-1;

	//音效哈希表
	Hashtable mSoundTable = new Hashtable();

	//音效资源池
	SoundPool mPlayerSound;

	public SoundManager() {
        // The pool is created before InitSounds because each effect's SoundStruct loads into it.
        // Up to 10 effects play at once.
        mPlayerSound = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

		InitSounds();
	}

	//加载资源并填充全局hash表
	public void InitSounds() {
		SoundStruct mTempStruct;

		//menu
		mTempStruct = new SoundStruct(this, SoundID.MUSIC_MENU, TYPE_MUSIC, "Sound/menu.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);

		//fight
		mTempStruct = new SoundStruct(this, SoundID.MUSIC_FIGHT, TYPE_MUSIC, "Sound/fight.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);
		
		//attack1
		mTempStruct = new SoundStruct(this, SoundID.SOUND_ATTACK1, TYPE_SOUND, "Sound/attack1.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);
		//attack2
		mTempStruct = new SoundStruct(this, SoundID.SOUND_ATTACK2, TYPE_SOUND, "Sound/attack2.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);
		//attack3
		mTempStruct = new SoundStruct(this, SoundID.SOUND_ATTACK3, TYPE_SOUND, "Sound/attack3.mp3");
        mSoundTable.put(mTempStruct.mSId, mTempStruct);
		//attack4
		mTempStruct = new SoundStruct(this, SoundID.SOUND_ATTACK4, TYPE_SOUND, "Sound/attack4.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);
		//attack5
		mTempStruct = new SoundStruct(this, SoundID.SOUND_ATTACK5, TYPE_SOUND, "Sound/attack5.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);


		//skill1
		mTempStruct = new SoundStruct(this, SoundID.SOUND_SKILL1, TYPE_SOUND, "Sound/skill1.wav");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);
		//skill2
		mTempStruct = new SoundStruct(this, SoundID.SOUND_SKILL2, TYPE_SOUND, "Sound/skill2.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);
		//skill3
		mTempStruct = new SoundStruct(this, SoundID.SOUND_SKILL3, TYPE_SOUND, "Sound/skill3.mp3");
		mSoundTable.put(mTempStruct.mSId, mTempStruct);

        //xuanze
        mTempStruct = new SoundStruct(this, SoundID.SOUND_XUANZE, TYPE_SOUND, "Sound/xuanze.wav");
        mSoundTable.put(mTempStruct.mSId, mTempStruct);
	}

	//播放声音
	public void PlaySound(int Id) {
		// The table is keyed by String, so the int id is turned into the same string form that
		// mSId holds.
		String vId = String.valueOf(Id);

		if (mSoundTable.containsKey(vId)) {
			SoundStruct vStruct = (SoundStruct)mSoundTable.get(vId);
			//music
			if (vStruct.mType == TYPE_MUSIC) {
				if(mIsMusicOn) {
					//停止原音乐的播放, 置空销毁
					if (mPlayerMusic != null) {
						mPlayerMusic.stop();
						mPlayerMusic.release();
						mPlayerMusic = null;
					}

					//创建新的音乐播放器
					mPlayerMusic = new MediaPlayer();

                    // Recorded before loading, so a failed open still leaves this id for
                    // ResumnMusic.
                    mCurMusicId = vStruct.mId;

					try {
						AssetFileDescriptor afd = DisplayImpl.getInstance().res.getAssets().openFd(vStruct.mPath);
						try {
							mPlayerMusic.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						} finally {
							afd.close();
						}

						//准备播放
						mPlayerMusic.prepare();
						mPlayerMusic.setLooping(true);
						mPlayerMusic.start();
					} catch (Exception e) {
						// The exception is discarded; the new player stays assigned but is not
						// started, so no music plays.
						e.toString();
					}
				}
			}
			//sound
			else {
				if(mIsSoundOn) {
					// mSysId is the pool id returned by load in SoundStruct; the effect plays once
					// at full volume and normal rate.
					mPlayerSound.play(vStruct.mSysId, 1.0f, 1.0f, //音量
									  0, //优先级
									  0, //0不循环
									  1.0f); //速度 0.5 ~ 2.0
				}
			}
		}
	}

	//停止音效
	public void StopSound() {
		// This only blocks future effects; clips already playing in the pool keep going.
		mIsSoundOn = false;
	}

	//停止音乐
	public void StopMusic() {
		// Clearing the flag makes later PlaySound and ResumnMusic calls skip music until it is set
		// again.
		mIsMusicOn = false;
		if (mPlayerMusic != null) {
			mPlayerMusic.stop();
			mPlayerMusic.release();
			mPlayerMusic = null;
		}
	}

	//暂停音乐
	public void PauseMusic() {
		// Unlike StopMusic, this leaves mIsMusicOn set so ResumnMusic can play again. The player
		// is released, so the track restarts from the beginning.
		if (mPlayerMusic != null) {
			mPlayerMusic.stop();
			mPlayerMusic.release();
			mPlayerMusic = null;
		}
	}

	//继续音乐
	public void ResumnMusic() {
		PlaySound(mCurMusicId);
	}

	// *****************************************************************
	// * 内部结构
	// *****************************************************************
	public class SoundStruct {
		public int mId;			//音频编号
        public String mSId;
		public byte mType;		//音频类型
		public String mPath;	//音频资源路径
		public int mSysId;		//音频SYS编号，用于音频播放管理

		/**
		 * Music stays unloaded with mSysId -1. Effects are loaded into the manager's pool now, so
		 * mPlayerSound must exist before this runs. If opening or loading fails, mSysId keeps its
		 * default of 0.
		 */
		public SoundStruct(SoundManager mManager, int id, byte type, String filePath) {
			mId   = id;
			mType = type;
			mPath = filePath;
            mSId = String.valueOf(mId);

			//如果是音乐类型，暂时不加载这里，到播放时再即使加载播放
			if (mType == TYPE_MUSIC) {
				mSysId = -1;
			}
			//音效直接加载
			else {
				try {
					AssetFileDescriptor afd = DisplayImpl.getInstance().res.getAssets().openFd(mPath);
					mSysId  = mManager.mPlayerSound.load(afd, 1);
				} catch(Exception e) {
					e.toString();
				}
			}
		}
	}
}

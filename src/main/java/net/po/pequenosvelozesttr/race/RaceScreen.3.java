package net.po.pequenosvelozesttr.race;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import net.po.enceladus.core.GameConfig;
import net.po.enceladus.core.ResourceCache;
import net.po.enceladus.scene.Colors;
import net.po.enceladus.scene.Mesh;
import net.po.enceladus.scene.Node;
import net.po.enceladus.scene.NodeGroup;
import net.po.enceladus.scene.TextLabel;
import net.po.pequenosvelozesttr.model.tracks.PlayerSave;
import net.po.pequenosvelozesttr.model.tracks.Checkpoint;
import net.po.pequenosvelozesttr.model.RaceData;
import net.po.pequenosvelozesttr.cars.CarSpec;
import net.po.pequenosvelozesttr.Car;

public final class RaceScreen extends net.po.enceladus.core.Screen implements net.po.enceladus.c.choice.WidgetListener, net.po.enceladus.core.callback.SoundControl {
    public static int cupsWon;
    public static int finishPlaceSolo;
    private static int levelIndex;
    public static net.po.pequenosvelozesttr.model.tracks.Track lapRecord;
    public static boolean campaignMode;
    public static boolean isReplay;
    public static boolean practiceMode;
    public static RaceData career;
    public static String playerName;
    public static net.po.pequenosvelozesttr.model.cups.Cup campaignData;
    public static CarSpec profile;
    public static int points;
    public static net.po.enceladus.core.transport.Server controlSettings;
    /**
     * First byte of a full-state packet.
     */
    private static byte PACKET_TAG = 1;
    /**
     * First byte of a single-car packet.
     */
    private static byte PACKET_KIND_ACK = 2;
    /**
     * Second byte of both packet kinds. A single-car packet without it is ignored, and a full
     * packet without it is read through but not applied.
     */
    private static byte PACKET_MARKER = 58;
    protected static PlayerSave packetCodec = new PlayerSave();

    public static boolean forceSave = false;
    public static boolean isPaused = false;
    public static boolean networkGame = false;
    private static boolean fastStart = false;
    public static int stage = 0;
    private static int aiLevel = 3;

    public static final CarSpec[] carPool = new CarSpec[5];
    public static final int[] lapTimes2 = new int[6];
    private static int[] firstPlaceCounts = new int[6];
    private static int[] rankBuffer = new int[6];
    private static int[] lapBuffer = new int[6];
    private NodeGroup hud;
    private NodeGroup hudPanelB;
    private Checkpoint[] checkpoints;
    private net.po.enceladus.c.choice.ChoiceWidget uploadDialog;
    private float scrollSpeed;

    private net.po.pequenosvelozesttr.model.Car firstLocalCar;
    private net.po.pequenosvelozesttr.model.Car rankedCar2;
    private net.po.pequenosvelozesttr.model.Car rankedCar3;
    private net.po.pequenosvelozesttr.model.Car fourthLocalCar;
    private net.po.pequenosvelozesttr.model.Car fifthLocalCar;
    private net.po.pequenosvelozesttr.model.Car cupFirstCar;
    private net.po.pequenosvelozesttr.model.Car cupSecondCar;
    private net.po.pequenosvelozesttr.model.Car cupThirdCar;
    private net.po.pequenosvelozesttr.model.Car cupFourthCar;
    private net.po.pequenosvelozesttr.model.Car cupFifthCar;
    private float horizontalInput;
    private float brake;
    private float actionA;
    private float actionB;
    private float actionC;
    private float rightInput;
    private float leftInput;
    private boolean raceOver;
    /**
     * Each send and receive view shares one backing array until a receiver rewraps it onto the
     * incoming packet. Until then, building a packet overwrites what the receive view would read.
     */
    private ByteBuffer fullSendBuffer = ByteBuffer.wrap(fullPacketBytes, 0, 350);
    private ByteBuffer fullRecvBuffer = ByteBuffer.wrap(fullPacketBytes, 0, 350);
    private ByteBuffer singleSendBuffer = ByteBuffer.wrap(singlePacketBytes, 0, 42);
    private ByteBuffer singleRecvBuffer = ByteBuffer.wrap(singlePacketBytes, 0, 42);
    private int currentLevel = 0;
    private Node boardA;
    private Node boardB;
    private Node buttonNitro;
    private Node buttonItem;
    private Node brakeButton;
    private Node buttonHorn;
    private TextLabel carLabel1;
    private TextLabel boostText;
    private TextLabel ammoText;
    private TextLabel carLabel4;
    private TextLabel carLabel5;
    private TextLabel carLabel6;
    private net.po.enceladus.scene.choice.ChoiceButton finishLabel;
    private TextLabel finishOverlay;
    private Node overlayNode;
    private Node overlayIcon;
    private Node overlayBackdrop;
    private net.po.pequenosvelozesttr.model.Car[] cars;
    private net.po.pequenosvelozesttr.model.Car[] aiCars;
    private Mesh[] checkpointMarkers;
    private int bestScore;
    private int lastTrackIndex;
    private int lastSectorIndex;
    private int lastWaypointIndex;
    private int brakePointerId;
    private int downAnimId;
    private int lastTurboIndex;
    private int lastWallIndex;
    private int scrollPos;
    private int scrollTarget;
    private int centerX;
    private int centerY;
    private long fastestLapTime;
    private long elapsedTime2;
    private long firstFrameTime;
    private boolean canSave;
    private byte cameraMode;
    private int cameraIndex;
    private Car raceState;
    private net.po.pequenosvelozesttr.BaseSerializable inputController;
    private net.po.pequenosvelozesttr.model.AchievementData kartControls;

    private void onRaceFinished() {
        // Scores 3, 2 and 1 for the first three ranked cars and 0 otherwise. cupsWon below turns
        // this into a 1-based place, which stays 6 when the viewed car matches none of the five.
        int playerPlace = cars[cameraIndex] == firstLocalCar ? 3 : cars[cameraIndex] == rankedCar2 ? 2 : cars[cameraIndex] == rankedCar3 ? 1 : 0;
        cupsWon = 6;
        if (playerPlace == 3) {
            cupsWon = 1;
        } else if (playerPlace == 2) {
            cupsWon = 2;
        } else if (playerPlace == 1) {
            cupsWon = 3;
        } else if (cars[cameraIndex] == fourthLocalCar) {
            cupsWon = 4;
        } else if (cars[cameraIndex] == fifthLocalCar) {
            cupsWon = 5;
        }
        // Track records change only outside a career. Difficulty 0 raises goldMedals, 1 also
        // raises silverMedals, and 2 also raises bronzeMedals. These fields are only ever raised,
        // never lowered.
        if (career == null) {
            if (raceState.difficulty == 0 && lapRecord.goldMedals < playerPlace) {
                lapRecord.goldMedals = playerPlace;
            }

            if (raceState.difficulty == 1) {
                if (lapRecord.silverMedals < playerPlace) {
                    lapRecord.silverMedals = playerPlace;
                }
                if (lapRecord.goldMedals < playerPlace) {
                    lapRecord.goldMedals = playerPlace;
                }
            }

            if (raceState.difficulty == 2) {
                if (lapRecord.bronzeMedals < playerPlace) {
                    lapRecord.bronzeMedals = playerPlace;
                }
                if (lapRecord.silverMedals < playerPlace) {
                    lapRecord.silverMedals = playerPlace;
                }
                if (lapRecord.goldMedals < playerPlace) {
                    lapRecord.goldMedals = playerPlace;
                }
            }
        }

        // Holds the index, not the time, of the car with the lowest bestTime. Ties keep the lower
        // index, and the value stays -1 if no bestTime is below Long.MAX_VALUE.
        fastestLapTime = -1L;
        long bestBestTime = Long.MAX_VALUE;
        for (int i = 0; i < cars.length; i++) {
            if (cars[i].bestTime < bestBestTime) {
                fastestLapTime = i;
                bestBestTime = cars[i].bestTime;
            }
        }
        // Race counters always come from cars[0], whichever car the camera follows. Each career
        // field takes the car counter on the same line, even where the names differ.
        if (career != null) {
            if (fastestLapTime == 0) career.boosts = career.boosts + 1;
            if (cupsWon == 1) career.losses = career.losses + 1;
            if (cars[0].pushes == aiLevel + 1) career.crashes = career.crashes + 1;

            career.coins = career.coins + cars[0].missilesFired;
            career.garageValue = career.garageValue + cars[0].minesDropped;
            career.distance = career.distance + cars[0].boostsUsed;
            career.topSpeed = career.topSpeed + cars[0].crashes;
            career.fuelUsed = career.fuelUsed + cars[0].offTrackCount;
            career.nitroUsed = career.nitroUsed + cars[0].retries;
            career.cashEarned = career.cashEarned + cars[0].spins;
            career.cashSpent = career.cashSpent + cars[0].wallHits;
            career.raceCount = career.raceCount + cars[0].jumps;
            career.bestStreak = career.bestStreak + cars[0].resets;
            career.longestStreak = career.longestStreak + cars[0].fallCount;
            career.perfectRaces = career.perfectRaces + cars[0].contacts;
            career.podiums = career.podiums + cars[0].pushes;
            career.retries = career.retries + cars[0].overtakes;
        }

        if (fastestLapTime == 0) kartControls.firstPlaces = kartControls.firstPlaces + 1L;
        if (cupsWon == 1) kartControls.wins = kartControls.wins + 1L;
        if (cars[0].pushes == aiLevel + 1) kartControls.topTierWins = kartControls.topTierWins + 1L;
        kartControls.missilesFired = kartControls.missilesFired + cars[0].missilesFired;
        kartControls.minesDropped = kartControls.minesDropped + cars[0].minesDropped;
        kartControls.boostsUsed = kartControls.boostsUsed + cars[0].boostsUsed;
        kartControls.crashes = kartControls.crashes + cars[0].crashes;
        kartControls.offTrackCount = kartControls.offTrackCount + cars[0].offTrackCount;
        kartControls.retries = kartControls.retries + cars[0].retries;
        kartControls.spins = kartControls.spins + cars[0].spins;
        kartControls.wallHits = kartControls.wallHits + cars[0].wallHits;
        kartControls.jumps = kartControls.jumps + cars[0].jumps;
        kartControls.resets = kartControls.resets + cars[0].resets;
        kartControls.fallCount = kartControls.fallCount + cars[0].fallCount;
        kartControls.contacts = kartControls.contacts + cars[0].contacts;
        kartControls.pushes = kartControls.pushes + cars[0].pushes;
        kartControls.overtakes = kartControls.overtakes + cars[0].overtakes;
        // While tracks remain in the campaign, this advances to the next one and saves. Otherwise
        // it scores the finish against the cup ranking and leaves for raceOver.
        if (campaignMode && levelIndex + 1 < campaignData.tracks.length) {
            levelIndex++;
            lapRecord = campaignData.tracks[levelIndex];
            saveProgress();
            finishOverlay.batched = true;
            finishLabel.batched = true;
        } else {
            if (cupFirstCar == cars[cameraIndex]) {
                playerPlace = 3;
            } else if (cars[cameraIndex] == cupSecondCar) {
                playerPlace = 2;
            } else if (cars[cameraIndex] == cupThirdCar) {
                playerPlace = 1;
            } else {
                playerPlace = 0;
            }
            finishPlaceSolo = 6;
            if (playerPlace == 3) {
                finishPlaceSolo = 1;
            } else if (playerPlace == 2) {
                finishPlaceSolo = 2;
            } else if (playerPlace == 1) {
                finishPlaceSolo = 3;
            } else if (cars[cameraIndex] == cupFourthCar) {
                finishPlaceSolo = 4;
            } else if (cars[cameraIndex] == cupFifthCar) {
                finishPlaceSolo = 5;
            }

            // Follows the same raise-only rule as the track medals, applied to the campaignData
            // counters and only in campaign mode.
            if (career == null) {
                if (raceState.difficulty == 0) {
                    if (campaignMode && campaignData != null && campaignData.racesPlayed < playerPlace) {
                        campaignData.racesPlayed = playerPlace;
                    }
                }
                if (raceState.difficulty == 1) {
                    if (campaignMode && campaignData != null && campaignData.racesWon < playerPlace) {
                        campaignData.racesWon = playerPlace;
                    }

                    if (campaignMode && campaignData != null && campaignData.racesPlayed < playerPlace) {
                        campaignData.racesPlayed = playerPlace;
                    }
                }

                if (raceState.difficulty == 2) {
                    if (campaignMode && campaignData != null && campaignData.trophies < playerPlace) campaignData.trophies = playerPlace;
                    if (campaignMode && campaignData != null && campaignData.racesWon < playerPlace) campaignData.racesWon = playerPlace;
                    if (campaignMode && campaignData != null && campaignData.racesPlayed < playerPlace) campaignData.racesPlayed = playerPlace;
                }
            }

            // Saves before the bonuses are awarded and before the screen changes.
            saveProgress();
            awardRaceBonuses();
            Navigator.goTo("raceOver");
        }
    }

    /**
     * Writes the three profile files. The first write that fails skips the rest and is only
     * logged.
     */
    private void saveProgress() {
        try {
            Log.e("OM", "Saving");
            net.po.enceladus.core.ResourceCache.writeFile(net.po.pequenosvelozesttr.MainGame.getConfigKey(), "/Android/data/net.po.pequenosvelozes/files/", raceState);
            net.po.enceladus.core.ResourceCache.writeFile(net.po.pequenosvelozesttr.MainGame.getConfig3Key(), "/Android/data/net.po.pequenosvelozes/files/", inputController);
            net.po.enceladus.core.ResourceCache.writeFile(net.po.pequenosvelozesttr.MainGame.getAchievementsKey(), "/Android/data/net.po.pequenosvelozes/files/", kartControls);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // A time-trial record is written only after the race is over and when canSave is set.
        // Either no save object may exist yet, or forceSave must ask for the write.
        if (!campaignMode && isReplay && raceOver && (packetCodec == null || forceSave) && canSave) {
            if (packetCodec == null) {
                packetCodec = new PlayerSave();
            }
            packetCodec.checkpoints = checkpoints;
            packetCodec.slotIndex = points;
            packetCodec.playerName = raceState.label;
            packetCodec.cupName = lapRecord.ghostFile;
            packetCodec.carName = lapRecord.trackVersion;
            packetCodec.totalMoney = bestScore;
            PlayerSave saveFile =packetCodec;
            CRC32 crc32 = new CRC32();
            crc32.update(new StringBuilder(String.valueOf(saveFile.playerName)).append(saveFile.lastPlayed).append(saveFile.slotIndex).append(saveFile.carName).append(saveFile.totalMoney).toString().getBytes());
            long crc = crc32.getValue();
            try {
                // The file name joins the profile's class tier and the track's ghost file, so tier
                // 2 and "oval" give "2_oval".
                net.po.enceladus.core.ResourceCache.writeFile(new StringBuilder(String.valueOf(profile.classTier)).append("_").append(lapRecord.ghostFile).toString(), "/Android/data/net.po.pequenosvelozes/files/", packetCodec);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Serializes packetCodec and hands the bytes to an UploadThread. A result of true only means
     * the thread was started, not that the upload succeeded. Any exception before that point
     * returns false.
     */
    private boolean uploadSave() {
        boolean result = false;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        this.uploadDialog.caption.setText("Uploading... please wait\n");
        uploadDialog.getNoOption().batched = false;
        uploadDialog.getYesOption().batched = false;
        try {
            Log.e("OM", "Uploading");
            ResourceCache.loadSerialized("config2", "/Android/data/net.po.pequenosvelozes/files/", com.android.vending.licensing.b.class);
            ResourceCache.writeSerialized(os, packetCodec);
            ByteArrayInputStream is2 = new ByteArrayInputStream(os.toByteArray());
            new UploadThread(this,is2).start();
            result = true;
            return result;
        } catch (Exception e2) {
            return result;
        }
    }

    /**
     * Handles a released pointer id. Only the first matching id is cleared, and its field goes
     * back to -1, meaning no pointer.
     */
    private void stopAnimation(int id) {
        // When the pointer driving rightInput is released, steering becomes 1.0 while leftInput is
        // still held, and 0 otherwise.
        if (id == lastTrackIndex) {
            if (leftInput > 0.0f) {
                horizontalInput = 1.0f;
            } else {
                horizontalInput = 0.0f;
            }
            lastTrackIndex = -1;
            rightInput = 0.0f;
            boardB.tint = Colors.WHITE;
        } else if (id == lastSectorIndex) {
            if (rightInput > 0.0f) {
                horizontalInput = -1.0f;
            } else {
                horizontalInput = 0.0f;
            }
            lastSectorIndex = -1;
            leftInput = 0.0f;
            boardA.tint = Colors.WHITE;
        } else if (id == brakePointerId) {
            brakePointerId = -1;
            actionA = 0.0f;
            buttonHorn.tint = Colors.WHITE;
        } else if (id == lastWaypointIndex) {
            lastWaypointIndex = -1;
            brake = 0.0f;
            brakeButton.tint = Colors.WHITE;
        } else if (id == lastTurboIndex) {
            lastTurboIndex = -1;
            actionC = 0.0f;
            buttonNitro.tint = Colors.WHITE;
        } else if (id == downAnimId) {
            downAnimId = -1;
            actionB = 0.0f;
            buttonItem.tint = Colors.WHITE;
        } else if (id == lastWallIndex) {
            lastWallIndex = -1;
            scrollPos = centerX;
            scrollTarget = centerY + 10;
            updateTouchHeading();
        }
    }

    /**
     * Adds exactly one row to each buffer, so labels and values stay line-aligned. With a career,
     * raceCount 3 and a lifetime value of 50 give "3 x 50", and a raceCount of 0 gives just "50".
     * Without a career, a zero count is shown as 1 and the value is left blank.
     */
    private static void appendStat(StringBuffer labels, StringBuffer values, String label, long raceCount, long lifetimeValue) {
        if (career == null && raceCount == 0) {
            raceCount = 1;
        }
        if (raceCount == 0) {
            labels.append(new StringBuilder(String.valueOf(label)).append("\n").toString());
            values.append(new StringBuilder().append(career != null ? String.valueOf(lifetimeValue) : "").append("\n").toString());
            return;
        }
        labels.append(new StringBuilder(String.valueOf(label)).append("\n").toString());
        values.append(new StringBuilder(String.valueOf(raceCount)).append(" x ").append(career != null ? String.valueOf(lifetimeValue) : "").append("\n").toString());
    }

    /**
     * The arrays are stored by reference, not copied. The light direction is emissive normalised,
     * so (3, 0, 4) gives (0.6, 0, 0.8). An all-zero vector gives NaN components.
     */
    private void setSunLight(float[] emissive, float[] diffuse, float[] ambient) {
        checkpointMarkers[0].emissive = emissive;
        checkpointMarkers[0].diffuse = diffuse;
        checkpointMarkers[0].ambient = ambient;
        float hyp = (float) Math.sqrt((emissive[0] * emissive[0]) + (emissive[1] * emissive[1]) + (emissive[2] * emissive[2]));
        Mesh.lightDirection = new float[]{emissive[0] / hyp, emissive[1] / hyp, emissive[2] / hyp};
    }

    /**
     * Applies a packet laid out by buildSingleCarPacket. Anything other than kind 2 followed by
     * the marker is ignored entirely. An array shorter than the layout throws
     * BufferUnderflowException.
     */
    private void applyRemoteSingle(byte[] recvBuffer) {
        // Both receivers lock aiCars, so a single-car packet and a full packet are never applied
        // at the same time.
        synchronized (aiCars) {
            singleRecvBuffer = ByteBuffer.wrap(recvBuffer, 0, recvBuffer.length);
            singleRecvBuffer.rewind();
            byte type = singleRecvBuffer.get();
            byte typeMod = singleRecvBuffer.get();
            if (PACKET_KIND_ACK == type && typeMod == PACKET_MARKER) {
                cameraMode = singleRecvBuffer.get();
                byte carIndex = singleRecvBuffer.get();
                int elapsedTime = singleRecvBuffer.getInt();
                // carIndex is a signed byte, so negative values are rejected here as well.
                if (aiCars != null && carIndex >= 0 && carIndex < aiCars.length && aiCars[carIndex] != null) {
                    aiCars[carIndex].inPit = true;
                    aiCars[carIndex].penaltyFrames = elapsedTime;
                    aiCars[carIndex].steer = singleRecvBuffer.getFloat();
                    aiCars[carIndex].posX = singleRecvBuffer.getFloat();
                    aiCars[carIndex].posY = singleRecvBuffer.getFloat();
                    aiCars[carIndex].posZ = singleRecvBuffer.getFloat();
                    aiCars[carIndex].translateZ = singleRecvBuffer.getFloat();
                    aiCars[carIndex].alpha = singleRecvBuffer.getFloat();
                    aiCars[carIndex].depth = singleRecvBuffer.getFloat();
                    aiCars[carIndex].throttle = ((float) singleRecvBuffer.get()) / 128.0f;
                    // Reads the trailing pad byte.
                    singleRecvBuffer.get();
                }
            }
        }
    }

    /**
     * Applies a full-state packet. The layout is a 7-byte header (tag, marker, camera mode, int
     * time) and then one 57-byte record per car slot, made of 14 floats and a pad byte. Every
     * record is consumed even when it is skipped, so the cursor stays aligned with the next car.
     */
    private void applyRemoteFull(byte[] recvBuffer) {
        synchronized (aiCars) {
            fullRecvBuffer = ByteBuffer.wrap(recvBuffer, 0, recvBuffer.length);
            fullRecvBuffer.rewind();
            byte type = fullRecvBuffer.get();
            byte typeMod = fullRecvBuffer.get();
            // cameraMode is taken from every full packet, before the tag and timestamp checks run.
            cameraMode = fullRecvBuffer.get();
            int elapsedTime = fullRecvBuffer.getInt();
            // Malformed or out-of-order packets are still read through, but not applied.
            boolean invalid = PACKET_TAG != type || typeMod != PACKET_MARKER;
            // A timestamp no newer than the last accepted one means the packet is stale or a
            // duplicate. The first accepted packet also fixes firstFrameTime.
            if (elapsedTime <= elapsedTime2 || fastStart) {
                invalid = true;
            } else if (firstFrameTime == 0) {
                firstFrameTime = (long) elapsedTime;
                elapsedTime2 = (long) elapsedTime;
            } else {
                elapsedTime2 = (long) elapsedTime;
            }

            if (aiCars != null) {
                for (int i = 0; i < aiCars.length; i++) {
                    // A skipped record must still read exactly the 14 floats and 1 byte that
                    // buildFullPacket writes per car.
                    if (invalid || aiCars[i] == null) {
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.get();
                    } else if (i == cameraIndex || elapsedTime < elapsedTime2) {
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.getFloat();
                        fullRecvBuffer.get();
                    } else {
                        // These reads must follow buildFullPacket's write order field for field.
                        aiCars[i].penaltyFrames = elapsedTime;
                        aiCars[i].steer = fullRecvBuffer.getFloat();
                        aiCars[i].inPit = true;
                        aiCars[i].posX = fullRecvBuffer.getFloat();
                        aiCars[i].posY = fullRecvBuffer.getFloat();
                        aiCars[i].posZ = fullRecvBuffer.getFloat();
                        aiCars[i].opacity = fullRecvBuffer.getFloat();
                        aiCars[i].scaleX = fullRecvBuffer.getFloat();
                        aiCars[i].scaleY = fullRecvBuffer.getFloat();
                        aiCars[i].scaleZ = fullRecvBuffer.getFloat();
                        aiCars[i].rotationX = fullRecvBuffer.getFloat();
                        aiCars[i].rotationY = fullRecvBuffer.getFloat();
                        aiCars[i].translateZ = fullRecvBuffer.getFloat();
                        aiCars[i].alpha = fullRecvBuffer.getFloat();
                        aiCars[i].depth = fullRecvBuffer.getFloat();
                        aiCars[i].throttle = fullRecvBuffer.getFloat();
                        fullRecvBuffer.get();
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Clears the six per-slot arrays and restarts the campaign at its first track.
     */
    public static void resetCounters() {
        levelIndex = 0;
        for (int i = 0; i < 6; i++) {
            lapTimes2[i] = 0;
            rankBuffer[i] = 0;
            lapBuffer[i] = 0;
            firstPlaceCounts[i] = 0;
        }
    }

    /**
     * Each of the three mode setters leaves exactly one of campaignMode, practiceMode and isReplay
     * true.
     */
    public static void setCampaignMode() {
        campaignMode = true;
        practiceMode = false;
        isReplay = false;
    }

    public static void setTimeTrialMode() {
        campaignMode = false;
        practiceMode = false;
        isReplay = true;
    }

    public static void setPracticeMode() {
        campaignMode = false;
        practiceMode = true;
        isReplay = false;
    }

    private static String[] creditTexts = new String[creditLines.length];

    // Scrolls the credit labels upwards, refilling each one with the next line once it leaves the screen.
    private void updateScrollText() {
        // The line is picked once per call, so labels that wrap in the same call get the same
        // text.
        String line;
        if (currentLevel < creditTexts.length - 1) {
            line = creditTexts[currentLevel];
        } else {
            line = "";
        }
        // Each label moves 2 units per call. It restarts at screenHeight once posY drops below
        // -0.2 × screenHeight.
        carLabel1.posY -= 2.0f;
        if (carLabel1.posY < (-GameConfig.screenHeight) * 0.2f) {
            carLabel1.posY = GameConfig.screenHeight;
            carLabel1.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        boostText.posY -= 2.0f;
        if (boostText.posY < (-GameConfig.screenHeight) * 0.2f) {
            boostText.posY = GameConfig.screenHeight;
            boostText.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        ammoText.posY -= 2.0f;
        if (ammoText.posY < (-GameConfig.screenHeight) * 0.2f) {
            ammoText.posY = GameConfig.screenHeight;
            ammoText.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        carLabel4.posY -= 2.0f;
        if (carLabel4.posY < (-GameConfig.screenHeight) * 0.2f) {
            carLabel4.posY = GameConfig.screenHeight;
            carLabel4.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        carLabel5.posY -= 2.0f;
        if (carLabel5.posY < (-GameConfig.screenHeight) * 0.2f) {
            carLabel5.posY = GameConfig.screenHeight;
            carLabel5.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        carLabel6.posY -= 2.0f;
        // The last label only wraps while lines remain. After that it keeps moving, and once it
        // passes -screenHeight the credits end by going to "opening".
        if (carLabel6.posY < (-GameConfig.screenHeight) * 0.2f && currentLevel < creditTexts.length - 1) {
            carLabel6.posY = GameConfig.screenHeight;
            carLabel6.setText(line);
            if (currentLevel < creditTexts.length - 1) {
                currentLevel++;
            }
        }
        if (carLabel6.posY < (-GameConfig.screenHeight)) {
            Navigator.goTo("opening");
        }
    }

    /**
     * Builds the packet for the car at controlSettings.sequence. It holds 2 tag bytes, camera
     * mode, car index, an int time, 7 floats, a throttle byte and a pad byte: 38 bytes of the
     * 42-byte window.
     */
    private void buildSingleCarPacket() {
        singleSendBuffer.rewind();
        singleSendBuffer.put(PACKET_KIND_ACK);
        singleSendBuffer.put(PACKET_MARKER);
        singleSendBuffer.put(cameraMode);
        // The index travels as a signed byte, and the receiver drops any value outside its aiCars
        // range.
        singleSendBuffer.put((byte) controlSettings.sequence);
        // elapsedTime2 is narrowed to int here and read back with getInt.
        singleSendBuffer.putInt((int) elapsedTime2);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].steer);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].posX);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].posY);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].posZ);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].translateZ);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].alpha);
        singleSendBuffer.putFloat(cars[controlSettings.sequence].depth);
        // Throttle is scaled by 128 into a byte and divided back on receipt, so 0.5 → 64 → 0.5.
        // Precision is 1/128.
        singleSendBuffer.put((byte) (int) (cars[controlSettings.sequence].throttle * 128.0f));
        singleSendBuffer.put((byte) 0);
    }

    /**
     * Writes the same header and per-car record that applyRemoteFull reads. Six cars take 7 + 6 ×
     * 57 = 349 bytes, one under the 350-byte window. A seventh car would not fit and put would
     * throw BufferOverflowException.
     */
    private void buildFullPacket() {
        fullSendBuffer.rewind();
        fullSendBuffer.put(PACKET_TAG);
        fullSendBuffer.put(PACKET_MARKER);
        fullSendBuffer.put(cameraMode);
        fullSendBuffer.putInt((int) elapsedTime2);
        for (int i = 0; i < cars.length; i++) {
            fullSendBuffer.putFloat(cars[i].steer);
            fullSendBuffer.putFloat(cars[i].posX);
            fullSendBuffer.putFloat(cars[i].posY);
            fullSendBuffer.putFloat(cars[i].posZ);
            fullSendBuffer.putFloat(cars[i].opacity);
            fullSendBuffer.putFloat(cars[i].scaleX);
            fullSendBuffer.putFloat(cars[i].scaleY);
            fullSendBuffer.putFloat(cars[i].scaleZ);
            fullSendBuffer.putFloat(cars[i].rotationX);
            fullSendBuffer.putFloat(cars[i].rotationY);
            fullSendBuffer.putFloat(cars[i].translateZ);
            fullSendBuffer.putFloat(cars[i].alpha);
            fullSendBuffer.putFloat(cars[i].depth);
            fullSendBuffer.putFloat(cars[i].throttle);
            fullSendBuffer.put((byte) 0);
        }
    }
}

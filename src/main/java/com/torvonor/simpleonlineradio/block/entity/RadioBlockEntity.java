/*
 * Stores the radio block's station, playback and Auto-Play flags and five favorite slots, and
 * provides the RadioMenu for the block. Server-side updates mark the entity changed and push a
 * block update; station changes also send an S2CRadioSyncPacket to clients. The NBT save and load
 * methods carry every field, and the update tag and data packet carry them to clients. Client-side
 * lifecycle hooks call RadioAudioManager.syncState to start or stop local streaming for this
 * position.
 */
package com.torvonor.simpleonlineradio.block.entity;

import com.torvonor.simpleonlineradio.client.audio.RadioAudioManager;
import com.torvonor.simpleonlineradio.menu.RadioMenu;
import com.torvonor.simpleonlineradio.network.ModMessages;
import com.torvonor.simpleonlineradio.network.packet.S2CRadioSyncPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class RadioBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Defaults mean no station is selected and nothing plays; updateFromClient and the NBT load
     * overwrite all three fields.
     */
    public String currentUrl = "";
    public int currentStationId = 0;
    public boolean isPlaying = false;

    // Whether playback resumes when the block is loaded again
    public boolean autoPlay = false;

    // Fixed length of 5 favorite slots
    public String[] favoriteNames = new String[]{"Block Favorite 1", "Block Favorite 2", "Block Favorite 3", "Block Favorite 4", "Block Favorite 5"};
    /**
     * The favorite arrays are parallel: index i of the names, URLs and IDs describes the same
     * slot, and the save and load loops assume exactly 5 entries.
     */
    public String[] favoriteUrls = new String[]{"", "", "", "", ""};
    public int[] favoriteIds = new int[]{0, 0, 0, 0, 0};

    public RadioBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.RADIO_BE.get(), pPos, pBlockState);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Simple Online Radio");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pPlayerInventory, Player pPlayer) {
        return new RadioMenu(pContainerId, pPlayerInventory, this);
    }

    // --- Audio lifecycle hooks ---

    @Override
    public void onLoad() {
        super.onLoad();
        // On the server, stop saved playback unless Auto-Play is enabled; on the client, start local audio if needed.
        if (this.f_58857_ != null) {
            if (!this.f_58857_.m_5776_()) {
                // Example: saved with Auto-Play false and playing true, the server clears
                // isPlaying on load and marks the entity changed so the cleared state is saved.
                if (!this.autoPlay && this.isPlaying) {
                    this.isPlaying = false;
                    this.m_6596_();
                }
            } else {
                checkAndStartLocalAudio();
            }
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        if (this.f_58857_ != null && this.f_58857_.m_5776_()) {
            checkAndStartLocalAudio();
        }
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(net, pkt);
        // The tag from the packet is loaded explicitly when present, so the audio check below sees
        // the new fields.
        if (pkt.m_131708_() != null) this.m_142466_(pkt.m_131708_());
        if (this.f_58857_ != null && this.f_58857_.m_5776_()) {
            checkAndStartLocalAudio();
        }
    }

    /**
     * Three cases: with Auto-Play, playing and a non-empty URL, a stream starts only if none
     * exists at this position, which avoids duplicate threads. When not playing, any stream is
     * stopped. When playing but without Auto-Play or a URL, nothing is done here and an existing
     * thread is left alone.
     */
    private void checkAndStartLocalAudio() {
        // Only trigger streaming if Auto-Play is explicitly requested
        if (this.autoPlay && this.isPlaying && !currentUrl.isEmpty()) {
            if (!RadioAudioManager.ACTIVE_RADIOS.containsKey(this.m_58899_())) {
                RadioAudioManager.syncState(this.m_58899_(), this.currentUrl, true);
            }
        } else if (!this.isPlaying) {
            RadioAudioManager.syncState(this.m_58899_(), "", false);
        }
    }

    @Override
    public void m_7651_() {
        // On the client, removing the entity stops any stream tied to its position.
        super.m_7651_();
        if (this.f_58857_ != null && this.f_58857_.m_5776_()) {
            RadioAudioManager.syncState(this.m_58899_(), "", false);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (this.f_58857_ != null && this.f_58857_.m_5776_()) {
            // Tear down the audio thread when the block unloads,
            // but leave isPlaying unchanged in memory.
            RadioAudioManager.syncState(this.m_58899_(), "", false);
        }
    }

    // --- Updates from menus and packets ---

    public void updateFromClient(String url, int id, boolean playing) {
        this.currentUrl = url;
        this.currentStationId = id;
        this.isPlaying = playing;
        this.m_6596_();

        if (f_58857_ != null && !f_58857_.m_5776_()) {
            ModMessages.sendToClients(new S2CRadioSyncPacket(this.m_58899_(), this.currentUrl, this.isPlaying));
            f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
        }
    }

    /**
     * No S2CRadioSyncPacket is sent here; the Auto-Play flag reaches clients only through the
     * block update and its data packet.
     */
    public void updateSettingsFromClient(boolean newAutoPlay) {
        this.autoPlay = newAutoPlay;
        this.m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
        }
    }

    // --- NBT Serialization for Saving/Loading ---

    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        pTag.m_128359_("currentUrl", currentUrl);
        pTag.m_128405_("stationId", currentStationId);
        pTag.m_128379_("isPlaying", isPlaying);
        pTag.m_128379_("autoPlay", autoPlay);

        // Favorite keys are suffixed with the slot index, such as favName0 through favUrl4.
        for (int i = 0; i < 5; i++) {
            pTag.m_128359_("favName" + i, favoriteNames[i]);
            pTag.m_128359_("favUrl" + i, favoriteUrls[i]);
            pTag.m_128405_("favId" + i, favoriteIds[i]);
        }
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        currentUrl = pTag.m_128461_("currentUrl");
        currentStationId = pTag.m_128451_("stationId");
        isPlaying = pTag.m_128471_("isPlaying");

        // Auto-Play and each favorite are read only when their key exists, so a tag without them
        // keeps the current values, while the URL, station ID and playing flag are always
        // overwritten.
        if (pTag.m_128441_("autoPlay")) {
            autoPlay = pTag.m_128471_("autoPlay");
        }

        for (int i = 0; i < 5; i++) {
            if (pTag.m_128441_("favName" + i)) favoriteNames[i] = pTag.m_128461_("favName" + i);
            if (pTag.m_128441_("favUrl" + i)) favoriteUrls[i] = pTag.m_128461_("favUrl" + i);
            if (pTag.m_128441_("favId" + i)) favoriteIds[i] = pTag.m_128451_("favId" + i);
        }
    }

    /**
     * The update tag and the packet from m_58483_ are what handleUpdateTag and onDataPacket
     * receive on the client.
     */
    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}

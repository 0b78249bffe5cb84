/*
 * Runs one voice call over UDP. The calling thread records encoded microphone frames and sends
 * them either through the server or straight to a peer. An inner player thread receives datagrams
 * and routes them to playback, server heartbeat handling or peer-to-peer control. Both threads
 * share call state: the active member count, the transmit encoding and the two P2P flags. Both
 * loops end once shouldRun_ turns false, whether through stop(), an idle limit or an exception in
 * either loop. run() then tears down the codec, the heartbeats and the socket, and reports call
 * metrics.
 */
package mobi.normerio.lib.session;

import android.os.Process;
import android.util.Log;

import com.zenviro.arcvoice.client.VoiceManager;
import com.zenviro.arcvoice.utils.MetricsManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.normerio.lib.audio.AudioUtils;
import mobi.normerio.lib.audio.BaseCodec;
import mobi.normerio.lib.audio.PleaseHold;
import mobi.normerio.lib.audio.TiklCodec;
import mobi.normerio.lib.audio.TiklSounds;
import mobi.normerio.lib.net.transport.DataPlaneDataDecorator;
import mobi.normerio.lib.net.transport.DecoratedInputStream;
import mobi.normerio.lib.wire.data.MediaFrame;
import mobi.normerio.lib.wire.data.MediaFrameFactory;
import mobi.tikl.wire.control.TiklMessages;

public class SessionTask implements Runnable
{
    private static final String TAG = "SessionTask";
    /**
     * Milliseconds per receive timeout as the player counts them; multiplying the idle count by it
     * gives the silent time, so 300 timeouts equal 30 seconds.
     */
    static final int PLAYER_UDP_SOCK_SO_TIMEOUT = 100;
    private static final int ILBC_CODED = 0;
    private static final int OPUS_CODED = 1;
    //Size of the media frame header preceding the payload
    private static final int FRAME_HEADER_LEN = 10;
    /**
     * Shared across threads and sessions: mutePlayback drops received voice before de-duplication,
     * and muteMicAudio makes the recorder skip frames that carry audio.
     */
    public volatile static boolean mutePlayback = false;
    public volatile static boolean muteMicAudio = false;
    private BaseCodec fdCodec;
    private final int sessionId_;
    private final String serverHost_;
    private final int serverPort_;
    private final MediaFrameFactory mfFactory_;
    private volatile boolean shouldRun_;
    private HeartbeatService puncherService_;
    private String peerHostServerView_;
    private int peerPortServerView_;

    /**
     * Encoding for outgoing frames. It starts from the codec's Opus support and is switched to
     * iLBC by a group call, by a received iLBC frame or by the hold prompt; nothing in the loop
     * switches it back to Opus.
     */
    private int transmitEncoding = OPUS_CODED;

    private long lastHearbeatTimestamp_;
    private int totalHbCount;

    /**
     * Size of the ring of recently seen sequence numbers; slot seq % 750 holds the last sequence
     * number stored there.
     */
    private static final int dupePacketWindow = 750;
    private int duplicateAudioPacketCount;
    private int[] dupeAudioPackets;
    /**
     * callParticipantCount is active plus inactive members from the last heartbeat,
     * currentActiveCount the active ones now, and maxActiveCount the peak, which marks when an
     * outgoing call has been answered.
     */
    private int callParticipantCount;
    private int currentActiveCount;
    private int maxActiveCount;
    private boolean isChatroom;
    private long callStartTimestamp_;
    private boolean incomingCall_;
    String callEndReason;
    String possibleSilentCall;
    private int interfaceHopCount;
    private String playerExceptionString;
    private String recorderExceptionString;

    /**
     * Send packet reused by the recorder thread; sendTxFrame points it at each frame's bytes
     * before sending.
     */
    private byte[] txbuf = new byte[65000];
    private DatagramPacket txpacket = new DatagramPacket(txbuf, txbuf.length);

    private boolean pstnCallInProgress = false;
    private PleaseHold holder = new PleaseHold();

    private PhoneHookState phoneState = new PhoneHookState();

    /**
     * Receives each voice payload with the header stripped; the codec play calls read from it.
     */
    private byte[] incomingVoiceFrame = new byte[5000];
    private int lastSeqNum = 0;
    private int currentSeqNum = 0;
    
    //Peer to Peer Stuff
    private boolean sendToPeer;
    private boolean receivedFromPeer;
        
    /**
     * Counts start at one for the local user, so the first heartbeat reporting two active members
     * counts as somebody joining; the socket and threads are created only in run().
     */
    public SessionTask(int sessionId, String serverAddress, int serverPort, boolean incoming, boolean isChatSession) {
        
    	this.sendToPeer = false;
        this.receivedFromPeer = false;
        sessionId_ = sessionId;
        serverHost_ = serverAddress;
        serverPort_ = serverPort;
        mfFactory_ = new MediaFrameFactory(sessionId);
        lastHearbeatTimestamp_ = System.currentTimeMillis();         
        totalHbCount = 0;
        
        dupeAudioPackets = new int[dupePacketWindow]; 
        duplicateAudioPacketCount = 0;
        
        callParticipantCount = 1;
        currentActiveCount = 1;
        maxActiveCount = 1;
        
        shouldRun_ = true;
        incomingCall_ = incoming;
        isChatroom = isChatSession;
        
        callEndReason = "Normal";
        possibleSilentCall = "No";
    }

    /**
     * Only clears the run flag; each loop notices it at its next pass, so the recorder may finish
     * one frame and the player one receive timeout first.
     */
    void stop() {
        shouldRun_ = false;
    }

    @Override
    public void run() {

        Log.i(TAG, "Running recorder and player");
        
        // Per-call outcome fields are reset at the start of each run so the metrics describe this
        // call only.
        playerExceptionString = "NoException";
        recorderExceptionString = "NoException";
        
        interfaceHopCount = 0;
        duplicateAudioPacketCount = 0;
        totalHbCount = 0;
        pstnCallInProgress = false;
        callEndReason = "Normal";
        possibleSilentCall = "No";

        fdCodec = AudioUtils.getCodecForPlatform();
        
        SessionTask.muteMicAudio = false;
    	
        this.callStartTimestamp_ = System.currentTimeMillis();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // Direct sending stays off until a peer answers link checks.
        p2pOff();
        // If the socket cannot be set up, the call ends with an error chord and reports no
        // metrics, because MetricsManager.startCall has not run yet.
        try {
            VoiceUdpSocket.INSTANCE.setServerDest(serverHost_, serverPort_);
            VoiceUdpSocket.INSTANCE.establishSocket();
        } catch (SocketException e) {
            Log.e(TAG, "Failed to create or configure UDP socket", e);
            TiklSounds.getInstance().chord();
            return;
        } catch (UnknownHostException e) {
            Log.e(TAG, "Unresolvable media host. Should never happen", e);
            TiklSounds.getInstance().chord();
            return;
        }

        MetricsManager.INSTANCE.startCall();
        
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // The heartbeat service must exist before either loop starts, since record() and
        // redoUdpSocket() both call it.
        puncherService_ = new HeartbeatService(sessionId_);
        puncherService_.start();

        // The codec must be running before the loops start, since the recorder reads frames from
        // it and the player writes frames to it.
        fdCodec.startFullDuplex();
        
        Thread ts = new PlayerThread();
        ts.start();

        //We should block in the recorder
        while (shouldRun_) {
            record();
        }

        // Records whether both directions of the direct path were up at the end of the call, taken
        // before teardown clears anything.
        boolean isPeer2PeerConnected = this.sendToPeer & this.receivedFromPeer;
        
        // Short delay before shutting down the codec and closing the socket
        try {
        	Thread.sleep(200);
        } catch (Exception e) { 
        	Log.d(TAG, "Exception while sleeping..."+e);
        }
        
        // Teardown runs in order: the codec first, then heartbeats, then the shared socket the
        // player receives on.
        fdCodec.stopFullDuplex();

        puncherService_.stop();
        VoiceUdpSocket.INSTANCE.close();
        Log.i(TAG, "Finished recorder and player");

        //Analytics
        Log.d(TAG, "Zenviro Call Ended with Voice Encoding: "+transmitEncoding+ " : P2P:"+ isPeer2PeerConnected);
        MetricsManager.INSTANCE.endCall(incomingCall_, callParticipantCount, maxActiveCount, 
        		totalHbCount, callEndReason, possibleSilentCall, duplicateAudioPacketCount, 
        		transmitEncoding, isPeer2PeerConnected, interfaceHopCount, 
        		playerExceptionString, recorderExceptionString, isChatroom);
        
        //Play the End Call Audio Cue
        TiklSounds.getInstance().zenviroEndCallSound();
    }
    
    /**
     * Each pass pulls one encoded frame from the codec and counts it in units: an Opus frame
     * weighs two, an iLBC frame one. The pass sends periodic heartbeats and phone-state checks,
     * then sends the frame unless a phone call or mute holds it back.
     */
    private void record() {
        byte[] audioFrame = new byte[5000];
        int totalRecordedFrames = 0;
        long recordingStartTime;
        int recordedBytes = 0;
        int bytes = 0;
        int hbcount=0;
        int silentVoiceLength = 0;
        
        recordingStartTime = System.currentTimeMillis();
        MediaFrame.FrameType audioType = null;
        
        // The encoding is chosen again on every entry, so an earlier switch to iLBC does not carry
        // into a new record() call.
        if (fdCodec.supportsOpus()) {
        	Log.d(TAG, "Initial transmit encoding is Opus");
        	transmitEncoding = OPUS_CODED;
        } else {
        	Log.d(TAG, "Initial transmit encoding is iLBC");
        	transmitEncoding = ILBC_CODED;
        }
        
        try {
            Log.e(TAG, "recorder started");
            
            while (shouldRun_) {    
            	
                if (transmitEncoding == ILBC_CODED) {
            		recordedBytes = fdCodec.getRecordedIlbcFrame(audioFrame);
            		audioType = MediaFrame.FrameType.DATA_AUDIO_ILBC;
            		totalRecordedFrames++;
            		hbcount++;
            	} else { 
            		recordedBytes = fdCodec.getRecordedOpusFrame(audioFrame);
            		audioType = MediaFrame.FrameType.DATA_AUDIO_OPUS;
            		totalRecordedFrames +=2;
            		hbcount +=2;
            	}
                
                // Polls the phone hook state about once per 75 units. Checking both residues 0 and
                // 1 catches the Opus step of two: its count runs 74, 76, and 76 % 75 is 1. An iLBC
                // count hits both 75 and 76, so it checks twice in a row.
                if ((totalRecordedFrames%75 == 0) || (totalRecordedFrames%75 == 1)) {
                	this.pstnCallInProgress = phoneState.isPhoneBeingUsed();
                }
                
                // A heartbeat goes out every 45 units: every 45 iLBC frames, or every 23 Opus
                // frames, since 23 times 2 is 46.
                if (hbcount >= 45) { 
                	puncherService_.sendHeartbeat();
                	hbcount = 0;
                }
                
                byte [] voice = null;
                // During a phone call in a two-party call, the remote side hears the hold prompt
                // as iLBC frames, and the encoding stays iLBC afterwards; with more parties
                // nothing is sent.
                if (pstnCallInProgress) {
                	if (this.callParticipantCount == 2) {
                		voice = holder.getPleaseHold();
                		bytes = TiklCodec.FRAME_BYTES;
                		audioType = MediaFrame.FrameType.DATA_AUDIO_ILBC;
                		transmitEncoding = ILBC_CODED;
                	}
                	else {
                		voice = audioFrame;
                		bytes = 0;
                	}
                } else {
                	voice = audioFrame;
                	bytes = recordedBytes;
                }
                
                // Zero bytes means there is nothing to send, either from the codec or from the
                // hold logic. Silence is counted in the same units. At exactly 500 units within 11
                // seconds of starting, an incoming call is flagged as possibly silent.
                if (bytes == 0) {
                	//There is no Audio Available
                	//pstnCallInProgress false or multiple call in progress
                	//so there could be no audio data
                	if ((transmitEncoding == ILBC_CODED)){
                		silentVoiceLength++;
                	}
                	else {
                		silentVoiceLength = silentVoiceLength + 2;
                	}

                    if ((silentVoiceLength == 500)) {
                        long callCurrentTimestamp = System.currentTimeMillis();
                        if ((callCurrentTimestamp - recordingStartTime) <= 11000) {
                        	//Silence within the first 11 seconds of recording
                        	Log.d(TAG, "Possible silent outgoing voice call detected...");
                        	if (incomingCall_) possibleSilentCall = "Yes";
                        }
                    }
                    
                } else { 
                	//Audio data is available
                    if (muteMicAudio) continue;
                    MediaFrame mf = mfFactory_.constructMediaFrame(audioType, voice, 0, (short) bytes);
                    sendTxFrame(mf);
                    puncherService_.setSpeaking();
                }
            }
            
            Log.d(TAG, "ended recorder loop");
            
        } catch (Exception ex) {
            Log.e(TAG, "recorder busted", ex);
            callEndReason = "RecorderBusted";
            recorderExceptionString = ex.getMessage();
            shouldRun_ = false;
        } finally {
            Log.d(TAG, "recorder stopped");
        }
    }

    /**
     * Blocks on the shared socket for each receive and rebuilds the socket when the connectivity
     * event counter changes. Each packet is dispatched by type. Each receive timeout adds to the
     * idle count that drives the no-answer and no-packet hang-ups.
     */
    private void play() {
        int frameCount = 0;
        // Each entry resets sequence tracking and the de-duplication ring.
        lastSeqNum = 0;
        currentSeqNum = 0;

        int idleCount = 0;
        byte[] buffer = new byte[65000];
        DatagramPacket packet = new DatagramPacket(buffer, 
                                                   buffer.length);

        int prevNetEv = 0;
   
        //set the de-dupe array
        initDeDupeArray(); 
        // The network event counter is compared on every pass; any change since the last look
        // triggers one socket rebuild.
        prevNetEv = ConnectivityReceiver.networkEvents;        
        
        try {            
            Log.e(TAG, "player started");
           
            while (shouldRun_) {
                try {
                    // Resets the packet length to the full buffer, since receive() shrinks it to
                    // the size of the last datagram.
                    packet.setLength(buffer.length);
                    if (prevNetEv != ConnectivityReceiver.networkEvents) {
                        Log.d(TAG, "Interface change detected...redo socket");
                        interfaceHopCount++;
                        p2pOff();
                        prevNetEv = ConnectivityReceiver.networkEvents;
                    	redoUdpSocket();
                    }

                    VoiceUdpSocket.INSTANCE.getCurrentVoiceUdpSocket().receive(packet);
                  
                    if ((frameCount % 100) == 0)
                    	Log.d(TAG, "Frame: "+frameCount + " Len: " +
                              packet.getLength() + " bytes from " + 
                              packet.getAddress() + ":" + packet.getPort());
                    frameCount++;
                    byte[] frameData = packet.getData();
                    // The payload length excludes the 10-byte header; every handler reads the
                    // payload from offset FRAME_HEADER_LEN.
                    int frameLength = packet.getLength() - FRAME_HEADER_LEN;
                   
                    // see what we have here
                    if (MediaFrame.isIlbcPacket(frameData) || MediaFrame.isOpusPacket(frameData)) {
                        idleCount = 0;
                        handleIncomingVoiceFrame(frameData, frameLength);
                    }
                    else if (MediaFrame.isSessionControl(frameData)) {
                    	Log.d(TAG, "Received udp server control packet");
                        handleServerControlFrame(frameData, frameLength);
                        idleCount = 0;
                    } else if (MediaFrame.isP2PControl(frameData)) {
                    	InetAddress peerHost = packet.getAddress();
                    	int peerPort = packet.getPort();
                    	handleP2PControlFrame(peerHost, peerPort, frameData, frameLength);
                    	idleCount = 0;
                    } else {
                    	Log.w(TAG, "Received and discarded unknown packet");
                    	idleCount = 0;
                    }
                } catch (PortUnreachableException pue) {
                	Log.d(TAG, "Port Unreachable Exception in Player...hope interface changes", pue);
                	Thread.sleep(50);
                	idleCount++;
                } catch (SocketTimeoutException ste) {
                    // An outgoing call that never reached two active members ends as NobodyHome
                    // once 40 seconds have passed since run() started; this is checked again on
                    // every later timeout.
                    if (!incomingCall_ &&
                        maxActiveCount < 2) {
                        long now = System.currentTimeMillis();
                        if (now - callStartTimestamp_ > 40000) {
                            //Nobody joined the outgoing call within 40 seconds
                            callEndReason = "NobodyHome";
                            SessionManager.INSTANCE.nobodyHomeEndCall();
                        }
                    }
                	//Disconnect if no packets arrive
                	//for 15 seconds
                	
                	if (++idleCount >= 150) {
                		Log.d(TAG, "No packets for 15 seconds..hanging up.");
                        callEndReason = "NoHB";
                		SessionManager.INSTANCE.callDisconnected();
                	} 

                	if ((idleCount & 0x0f) == 0) {
                    	// show every few sec
                   	   Log.d(TAG, "idleCount="+idleCount);
                	}

                    if ((idleCount * PLAYER_UDP_SOCK_SO_TIMEOUT) > (30 * 1000)) {
                        shouldRun_ = false;
                        Log.w(TAG, "Stopping session, idleCount reached "+idleCount);
                    }
                    continue;
                }
            }
            
            Log.d(TAG, "ended player loop");
            
        } catch (Exception ex) {
            Log.e(TAG, "player busted", ex);
            callEndReason = "PlayerBusted";
            playerExceptionString = ex.getMessage();
            shouldRun_ = false;
        } finally {
            Log.d(TAG, "player stopped");
        }
    }

    /**
     * Copies the payload out of the packet. Unless a phone call is active or playback is muted, it
     * drops duplicates and hands the frame to the matching codec decoder.
     */
    public void handleIncomingVoiceFrame(byte[] mf, int frameLength){
	    
	    short seqNumber = MediaFrame.getSeqNum(mf);
	    System.arraycopy(mf, FRAME_HEADER_LEN, incomingVoiceFrame, 0, frameLength);
	    
	    if (!pstnCallInProgress) {
	    	if (!mutePlayback) {
	            //De-Dupe the Audio Packet
	            boolean audioDuplicated = false;
	            int seq = seqNumber; 
	            // Example: sequence 1003 maps to slot 253. It is a duplicate only if slot 253
	            // still holds 1003, so sequence 253 arriving later overwrites the slot instead of
	            // being dropped.
	            int idx = seq % dupePacketWindow;

	            if (dupeAudioPackets[idx] == seq) {
	            	audioDuplicated = true;
	            } 

	            if (audioDuplicated) {
	            	Log.d(TAG, "Duplicate audio packet seen..sequence number: "+seq);
	                duplicateAudioPacketCount++;
	                return;
	            } else{
	            	//Add this packet to the de-dupe array
	            	dupeAudioPackets[idx] = seq;
	            }

	            // Receiving iLBC forces the outgoing encoding to iLBC too; an Opus frame never
	            // switches it back.
	            if (MediaFrame.isIlbcPacket(mf)) {
	            	if(transmitEncoding == OPUS_CODED) Log.d(TAG, "Changed transmit encoding from Opus To iLBC");
	            	transmitEncoding = ILBC_CODED;
	            	// iLBC frames are played without a length, unlike Opus frames.
	            	fdCodec.playIlbcFrame(incomingVoiceFrame, seqNumber);
	            } else if(MediaFrame.isOpusPacket(mf)){
	            	fdCodec.playOpusFrame(incomingVoiceFrame, frameLength, seqNumber);
	            } else {
	            	Log.d(TAG, "Unknown Voice Packet Received..");
	            }
	        }
	    }
    }
    
    /**
     * Accepts P2P control only in calls of at most two active members, and only from the host the
     * server last announced. A type 1 message marks the peer as heard from and points peer sends
     * at the exact source address and port. It also sets whether the peer asks for direct sending.
     */
    private void handleP2PControlFrame(InetAddress peerHost, int peerPort, byte[] mf, int frameLength) {
    	
    	int p2pVal;
    	
    	ByteArrayInputStream byteArrayStream;
    	TiklMessages.P2PControl p2pc;
    	byteArrayStream = new ByteArrayInputStream(mf, FRAME_HEADER_LEN, frameLength);	    	
    	
    	// With more than two active members, direct media is turned off and the message is
    	// ignored.
    	if (currentActiveCount > 2) {
    		Log.e(TAG, "Skipping P2P Messages:"+currentActiveCount);
    		this.p2pOff();
    		return;
    	}
    	
    	//Only accept direct messages from the peer host announced by the server
    	if (peerHostServerView_ == null || !peerHostServerView_.equals(peerHost.getHostAddress())) {
    		Log.w(TAG, "Ignoring P2P message from unexpected host: " + peerHost.getHostAddress());
    		return;
    	}
    	
        try {
            p2pc = TiklMessages.P2PControl.parseFrom(byteArrayStream);
        
            if (p2pc.getType() == 1) {
            	//Mark that we heard directly from the peer
	    		this.receivedFromPeer = true;
	    		// The source port seen here can differ from the one the server announced; the
	    		// observed one is used from now on.
	    		VoiceUdpSocket.INSTANCE.setPeerDest(peerHost.getHostAddress(), peerPort);
	    		p2pVal = p2pc.getP2Pvalue();
	    		// sendTxFrame sends directly only when both this flag and receivedFromPeer are
	    		// set.
	    		if (p2pVal == 1) { 
	    			this.sendToPeer = true;
	    		} else { 
	    			this.sendToPeer = false;
	    		}
	            Log.d(TAG, "Direct Peer Address: "+
	            		peerHost.getHostAddress() + ":" + peerPort + " received:" + receivedFromPeer + " send:" + sendToPeer);
            } else {
                Log.e(TAG, "Unknown p2p control msg!");
            }
        } catch (IOException ioe) {
            Log.w(TAG, "Failed to parse P2PControl: ", ioe);
        }
    }

    /**
     * Server control payloads pass through the data-plane decorator before protobuf parsing. A
     * heartbeat wins if a message carries both fields. Parse errors are logged and the packet is
     * dropped.
     */
    private void handleServerControlFrame(byte[] mf, int frameLength) {
    	DecoratedInputStream inputStream;
    	TiklMessages.SessionControlS sc;
    	inputStream = new DecoratedInputStream(DataPlaneDataDecorator.INSTANCE,
                new ByteArrayInputStream(mf, 
                                         FRAME_HEADER_LEN, 
                                         frameLength));
        try {
            sc = TiklMessages.SessionControlS.parseFrom(inputStream);
            if (sc.hasHeartbeat()) {
                handleServerHeartbeat(sc.getHeartbeat());
            } else if (sc.hasPeerAddress()) {
                handleIncomingPeerAddress(sc.getPeerAddress());
            } else {
                Log.e(TAG, "Unknown session control msg!");
            }
        } catch (IOException ioe) {
            Log.w(TAG, "Failed to parse SessionControlS: ", ioe);
        }
    }

    /**
     * A rising member count resets de-duplication, stops the ringback and plays the join cue;
     * three or more members force iLBC. A falling count resets de-duplication and plays the leave
     * cue. An equal count only refreshes the timestamp and totals.
     */
    private void handleServerHeartbeat(TiklMessages.SessionServerHeartbeat psh) {
    	
    	int newUserCount = psh.getActiveMembersCount();
    	Log.d(TAG, "Handling server hb");
    	
    	totalHbCount++;
    	//Set latest Heartbeat Timestamp
    	lastHearbeatTimestamp_ = System.currentTimeMillis();  
    	
    	if (newUserCount > currentActiveCount) { 
    		Log.d(TAG, "Somebody Joined the Call");
    		if (newUserCount > 2) { 
    			//Group Call with three or more participants
    			Log.d(TAG, "Group Call..switch to iLBC");
    			transmitEncoding = ILBC_CODED;
    		}
    		// Sequence numbers from a changed set of senders would otherwise collide with stale
    		// slots in the ring.
    		initDeDupeArray(); //reset the de-dupe array
    		outGoingCallConnected();
    		//Play the Call Join Audio Cue
            TiklSounds.getInstance().zenviroCallJoinSound();

    	} else if(newUserCount < currentActiveCount) { 
    		Log.d(TAG, "Somebody dropped off the call..");
    		initDeDupeArray(); //reset the de-dupe array
    		//Play the Call Left Audio Cue
            TiklSounds.getInstance().zenviroCallLeftSound();
    	}
    	
    	currentActiveCount = newUserCount;
    	
    	// Direct media is used only between two members.
    	if (currentActiveCount > 2) { 
    		this.p2pOff();
    	}
        
    	if (currentActiveCount > maxActiveCount)  {
    		maxActiveCount = currentActiveCount;
            // The call-started notice fires once, when the peak first reaches 2, for outgoing
            // calls and for chatrooms; incoming non-chat calls never send it.
            if ((maxActiveCount == 2) && (!incomingCall_) && (!isChatroom)) {
                VoiceManager.INSTANCE.notifyCallStarted();
            } else if ((maxActiveCount == 2) && (isChatroom)) {
                VoiceManager.INSTANCE.notifyCallStarted();
            } 
    	} 

    	List<TiklMessages.SessionMemberState> activeMembers = psh.getActiveMembersList();
        TiklMessages.GlobalizedNumberList idleMembers = psh.getInactiveMembers();
        
        // While an outgoing call is still unanswered, the member list is not pushed to
        // SessionManager.
        if (!this.isDialing()) {
        	SessionManager.INSTANCE.onCallMembersUpdated(activeMembers, idleMembers);
        }
        
        // Example: 2 active members and 3 inactive numbers give 5 participants. That is not 2, so
        // during a phone call the recorder sends nothing rather than the hold prompt.
        callParticipantCount = currentActiveCount + idleMembers.getGlobalizedNumberCount();     
        
    }

    private void outGoingCallConnected() { 
    	
    	Log.d(TAG, "Phone call Connected...");
    	//Stop the play Sound (Ring Back tone)
    	TiklSounds.getInstance().stopSound();

    }
    
    public boolean isRunning() {
        return shouldRun_;
    }

    int getSessionId() {
        return sessionId_;
    }

    String getServerHost() {
        return serverHost_;
    }

    int getServerPort() {
        return serverPort_;
    }

    /**
     * Runs play() repeatedly at urgent-audio priority until the run flag clears; play() returns
     * only after its own loop ends.
     */
    private class PlayerThread extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            while (shouldRun_) {
                play();
            }
        }
    }

    /**
     * Sends directly to the peer only when both sides of the link check are done, otherwise
     * through the server; a send failure drops the frame.
     */
    private void sendTxFrame(MediaFrame mf) {
        try {
            txpacket.setData(mf.asRawBytes(), 
                             0, 
                             mf.getTotalSize());
            //Send voice to remote peer if we are ready
            if (this.sendToPeer && this.receivedFromPeer) {
                VoiceUdpSocket.INSTANCE.sendToPeer(txpacket);
            } else {
                VoiceUdpSocket.INSTANCE.send(txpacket);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Error when sending media frame...", ex);
        }
    }

    /**
     * Applies the speaker change on a short-lived single-thread executor so the caller does not
     * block; shutdown still lets the queued task finish. Calls made after the session stops are
     * ignored.
     */
    public void setSpeakerMode(final boolean speakerOn) {
        if (shouldRun_) {
            Runnable speakerOnRun = new Runnable() {
                @Override
                public void run() {
                    fdCodec.setSpeakerOn(speakerOn);
                }
            };

            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(speakerOnRun);
            es.shutdown();
        }
    }

    /**
     * Called from the player when the network changes. It replaces the socket, drops direct mode
     * and the stored peer host, and sends three heartbeats at once.
     */
    private void redoUdpSocket() throws SocketException, 
                                        UnknownHostException, 
                                        IOException {
        VoiceUdpSocket.INSTANCE.establishSocket();
        p2pOff();
        peerHostServerView_ = "";
        puncherService_.sendHeartbeat(false);
        puncherService_.sendHeartbeat(false);
        puncherService_.sendHeartbeat(false);
        Log.d(TAG, "UDP socket is redone");
    }
    
    
    /**
     * Fills every slot with -1. Called at the start of play() and on every membership change.
     */
    private void initDeDupeArray() {
    	Log.d(TAG, "Duplicate array initialized...");
    	for (int j = 0; j < dupePacketWindow; j++) {
    		this.dupeAudioPackets[j] = -1;
    	}
    }
    
    /**
     * Clearing both flags routes all media through the server until a new link check exchange
     * completes.
     */
    private void p2pOff()
    {
    	sendToPeer = false;
    	receivedFromPeer = false;
    }


    /**
     * On a new or changed peer address, resets direct mode, stores the address, points peer sends
     * at it and sends three link checks. Every call then sends one more. Calls with more than two
     * active members are ignored.
     */
    private void handleIncomingPeerAddress(TiklMessages.HostAndPort pa) {
    	final int COUNT = 3; //send 3 peer messages when the peer address changes
    	if (currentActiveCount > 2) {
    		Log.e(TAG, "Peer Address skipped currentActiveCount:"+currentActiveCount);
    		this.p2pOff();
    		return;
    	}

    	String host = pa.getHost();
        // Slashes are removed so the host can equal the getHostAddress() value that
        // handleP2PControlFrame compares against.
        host = host.replace("/", ""); //Strip slashes from the host string
    	int port = pa.getPort();
    	
        try {
            Log.d(TAG, "Handling peer address from server " + host + ":" + port);

            // A changed address thus gets four link checks in total, an unchanged one just one.
            if (!host.equals(peerHostServerView_) || 
                peerPortServerView_ != port){
                Log.d(TAG, "Server sees a change in peer...");
                p2pOff();

                peerHostServerView_ = host;
                peerPortServerView_ = port;
                
                VoiceUdpSocket.INSTANCE.setPeerDest(host, port);

                for (int i=0;i<COUNT;i++) {
                	sendPeerLinkCheckMessage();
                }
            }; 
            
            if (!this.receivedFromPeer){
            	Log.d(TAG, "LinkCheck to: " + 
            			peerHostServerView_ + ":" + peerPortServerView_ + 
            			" received:" + receivedFromPeer + " send:" + sendToPeer);
            }

            //Always send one more link check message
            for (int i=0;i<1;i++) {
            	sendPeerLinkCheckMessage();
            }
        } catch (UnknownHostException e) {
        	Log.d(TAG, "Unnownknown host exception"+e);
            return;
        }
    }
    
    /**
     * True while the task runs an outgoing call that has never had two active members; an incoming
     * call is never dialing.
     */
    public boolean isDialing() {
    	return (isRunning() && (!incomingCall_) && (maxActiveCount < 2));
    }

    /**
     * Each link check tells the peer whether this side has already heard from it; send errors are
     * logged and ignored.
     */
    private void sendPeerLinkCheckMessage() {
        DatagramPacket dgram = PeerMessages.buildPeerLinkCheckMessage(receivedFromPeer);
        try {
            VoiceUdpSocket.INSTANCE.sendToPeer(dgram);
        } catch (Exception ex) {
        	Log.d(TAG, "Error sending peer message:" + ex);
        }
    }
}

/*
 * Reads and writes the memory of a measuring device over the byte stream of an EasyshadeSocket,
 * and turns the bytes into host control state, setup, version and measurement results. Each memory
 * transfer first sends a wakeup byte and waits for its echo, then sends packets of at most 500
 * data bytes, each with an 8-byte header, and waits for each packet to be acknowledged. A read
 * sends an address and length request this way and then collects the reply packets.
 * loadBTStructureTable, usually through setupInterface, must run first, because the host, version,
 * result and setup reads take their device addresses from the table it loads. hostData is shared
 * state: polling overwrites it from device memory, and pushing writes a HostData to the device and
 * then polls it back.
 */
package com.branelix.easyshade.easyshade.io;

import android.util.Log;

import com.branelix.easyshade.easyshade.io.data.COMM_MEASUREMENT;
import com.branelix.easyshade.easyshade.io.data.COMM_USB_HOST;
import com.branelix.easyshade.easyshade.io.data.CommStructureTable;
import com.branelix.easyshade.easyshade.io.data.CommVersion;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.ESIISetup;
import com.branelix.easyshade.easyshade.io.data.ESII_Mode;
import com.branelix.easyshade.easyshade.io.data.ESII_SETTINGS;
import com.branelix.easyshade.easyshade.io.data.HostData;
import com.branelix.easyshade.easyshade.io.data.VITAConstants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class EasyshadeCommunicator
{
	private static final String TAG = EasyshadeCommunicator.class.toString();
	
	/**
	 * Direction flags for bESII_BTMemoryCheck; only WRITE_DOWNLOAD is compared, so any other value
	 * selects the read commands.
	 */
	private static final byte					READ_UPLOAD	= 0x02;
	private static final byte					WRITE_DOWNLOAD = 0x01;
	
	private static final int					TIMEOUT_RESPOND_WAKEUP = 2000;      // Timeout while respond to wakeup command
	private static final int					TIMEOUT_HEADER_DATA = 1000;          // Timeout while receiving the header data
	private static final int					TIMEOUT_PACKET_ACK = 1000;          // Timeout while receiving the acknowledgement (ACKNOWLEDGE, NACKNOWLEDGE)
	private static final int					TIMEOUT_PACKET_HEADER = 2000;          // Timeout while receiving packet header
	private static final int					DELAY_FLUSH_RECEIVE_QUEUE = 50;          // Delay in ms before flushing receive queue at begin of packet transfers
	private static final int					DELAY_HOST_HEADER_DATA = 20;           // Delay in ms between sending header and data
	private static final int					DELAY_HOST_PACKET_ACK = 50;           // Delay in ms between the packet and awaiting the acknowledgment
		
	private static final int					NOP_ECHO_TIMEOUT = 800;                 // Timeout in ms while oping sync.
	
	
	/**
	 * Equal to the RAM start address, so bESII_BTMemoryCheck maps the structure table read to the
	 * RAM read command.
	 */
	private static final long				    ES_STM32F103_STRUCTURE_TABLE_ADDRESS = 0x20000000; // First address after entering

	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_RAM_START_AREA = 0x20000000;          // RAM start address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_RAM_END_AREA = 0x2000FFFF;          // RAM last address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_FLASH_START_AREA = 0x08000000;          // Flash RAM start address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_FLASH_END_AREA =  0x0805FFFF;          // Flash last address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_IO_START_AREA =   0x40000000;          // Flash IO start address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_IO_END_AREA =     0x5003FFFF;          // Flash IO end address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_IO2_START_AREA =  0xE000E010;          // IO2 start address
	@SuppressWarnings("unused")
	private static final long MEMORY_USB_STM32F103_IO2_END_AREA =    0xE000EF03;          // IO2 end address
	private static final byte ESII_RS232_COMMAND_RAM_READ = 0x33;                // ram read command
	private static final byte ESII_RS232_COMMAND_RAM_WRITE = 0x34;                // ram write command
	private static final byte ESII_RS232_COMMAND_FLASH_READ = 0x35;                // flash read command
	private static final byte ESII_RS232_COMMAND_FLASH_WRITE = 0x36;                // flash write command
	/**
	 * Payloads larger than this are split by bESII_BT_send_data, and the packet count travels in a
	 * single header byte.
	 */
	private static final short MAXIMUM_PACKET_DATA_SIZE = 500;                                                       // Maximum used data packet size
	
	/**
	 * Called at the end of loadBTStructureTable, once the version structure has been read.
	 */
	private final EasyshadeVersionManager	manager = new EasyshadeVersionManager();
	private EasyshadeSocket			connector;
	/**
	 * Device addresses of the shared structures, replaced by loadBTStructureTable; the polling,
	 * push, setup and results methods dereference it, so they need it loaded first.
	 */
	private CommStructureTable		COMM_structure_table;
	private CommVersion				commVersion;
	/**
	 * Starts true; the first memory read or write clears it and spends up to 2000 ms consuming a
	 * NOP or device echo byte before sending. Nothing in this class sets it back to true.
	 */
	private boolean					bBTAckPending = true;
	/**
	 * Must be set through setResult before any results upload, because
	 * bESII_BT_RESULTS_READ_UPLOAD sizes its read from this object and translates into it.
	 */
	private ESIIResults				esiiResults = null;
	private ESIISetup				esiiSetup;
	private boolean					isCommSetupRomLoaded = true;
	private boolean					isCommVersionLoaded = true;
	/**
	 * Local mirror of the device's host structure. bESII_BT_COMM_poll_host replaces its
	 * COMM_USB_HOST part, and every push ends with such a poll.
	 */
	private final HostData			hostData = new HostData();

	public EasyshadeCommunicator (EasyshadeSocket connector) {
		this.connector = connector;
	}
	
	public HostData getHostData() {
		return hostData;
	}
	
	public CommVersion getCommVersion() {
		return commVersion;
	}
	
	public ESIIResults getResults() {
		return esiiResults;
	}
	
	public void setResult(ESIIResults result) {
		this.esiiResults = result;
	}
	
	/**
	 * An interrupt only cuts the sleep short; the exception is swallowed and the interrupt status
	 * is not restored.
	 */
	public void pause(int pause) {
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e) {
			;
		}
	}

	/**
	 * Used for wakeup bytes, per-packet acknowledgements and NACK codes, which are all single
	 * bytes.
	 */
	public void sendByte(byte myByte) throws IOException {
		byte[] buffer = { myByte };
		sendData(buffer);
	}

	/**
	 * Collects up to dMax bytes and returns how many arrived. The timeout is an idle gap measured
	 * from the last byte received, not from entry: with dMax 8 and 2000 ms, three bytes followed
	 * by 2000 ms of silence return 3. With dTimeout 0 the loop makes one pass, draining whatever
	 * is already available. A short read never throws; the caller compares the count.
	 */
	private  int receiveData(byte[] buffer, int dMax, int dTimeout) throws IOException
	{
		int iIndex = 0;
		long dTime = System.currentTimeMillis();
        
        if (dTimeout > 0)
		{
			Log.d(TAG, String.format("BtRv0 - Entry: to Receive:0x%04x, timeout:%dms", dMax,dTimeout));
		}
		
		do 
		{
			// Stopping at dMax leaves the bytes of the next packet in the stream for the next
			// call.
			while(connector.available() > 0 && iIndex < dMax) 
			{
				byte b = connector.read();
				buffer[iIndex++] = b;
				// Each byte restarts the idle timer, so a slow but steady sender never times out.
				dTime = System.currentTimeMillis();
			}
			if (iIndex < dMax) 
			{
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					;
				}
			}
		} while (((dTimeout+dTime) > System.currentTimeMillis()) && (iIndex < dMax));
		
		if ((iIndex == 0)&&(dTimeout > 0))
		{
			Log.w(TAG, String.format("WARNING: no char avail, timeout:%dms", dTimeout));
			iIndex = 0;
		} 
		else
		{
			if (dTimeout > 0)
			{
				Log.d(TAG, String.format("BtRv1: finish received:0x%04x, timeout:%dms", iIndex, dTimeout));
			}
		}
		return iIndex;
	}
	
	/**
	 * Reads one byte at a time with a zero timeout until the expected byte arrives or dTimeout ms
	 * have passed since entry. Every byte read here is consumed, including a mismatching one. An
	 * IOException ends the wait with false.
	 */
	private  boolean waitAck(byte byAck, int dTimeout) 
	{
		byte[] byIn = new byte[1];
		long time = System.currentTimeMillis();

		Log.d(TAG, String.format("BtWa0 - Entry: ack:0x%02x, to:%d", byAck, dTimeout));
		
		int iIndex;
		do
		{			
			try {
				iIndex = receiveData(byIn, 1, 0);
				if (iIndex > 0) 
				{
					if (byIn[0] == byAck) {
						Log.d(TAG, "BtWa2 - success");
						return true;
					} else if ((byAck == EasyshadeIICommands.COMD_NOP)&&((byIn[0] == EasyshadeIICommands.COMD_ECHO_DEVICE_ESA_BLUETOOTH)||(byIn[0] == EasyshadeIICommands.COMD_ECHO_DEVICE_ESC_BLUETOOTH))) {
						Log.d(TAG, "BtWa2 - success");
						return true;
					}
					else
					{
						Log.d(TAG, String.format("BtWa1 - ERROR: mismatch cmd:0x%02x ack:0x%02x", byAck, byIn[0]));
						// A stray echo byte is skipped and the wait continues; any other byte ends
						// the wait at once with false.
						if ((byIn[0] == EasyshadeIICommands.COMD_ECHO_DEVICE_ESA_BLUETOOTH)||(byIn[0] == EasyshadeIICommands.COMD_ECHO_DEVICE_ESC_BLUETOOTH)) {
							Log.d(TAG, "BtWa3 - WARNING: Awaiting next echo");
						}
						else {
							return false;
						}
					}
				}
			} catch (IOException e) {
				return false;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				;
			}
		} while((dTimeout+time) > System.currentTimeMillis());
		
		return false;
	}
	
	/**
	 * The device answers a wakeup by echoing the same command byte within 2000 ms;
	 * bESII_BT_send_data starts every transfer this way.
	 */
	public boolean bESII_BT_send_wakeup(byte byCommand) throws IOException
	{
		Log.d(TAG, String.format("BtWu0 - Entry: cmd: 0x%02x", byCommand));

		sendByte(byCommand);
		
		boolean ackSuccess = waitAck(byCommand, TIMEOUT_RESPOND_WAKEUP);
		if (!ackSuccess) {
			Log.d(TAG, "BtWu1 - Failed to wakeup.");
		}
		return ackSuccess;

	}	
	
	/**
	 * The whole array goes out in one write, so the caller must size it to exactly the bytes meant
	 * for the wire.
	 */
	private  void sendData(byte[] bytes) throws IOException {
		Log.d(TAG, String.format("BtSd0 - Entry: to send: 0x%04x", bytes.length));
		connector.write(bytes);
	}
	
	/**
	 * Header layout: [0] command, [1..2] data length little-endian, [3..4] checksum little-endian,
	 * [5] XOR parity of the data, [6] total packets, [7] this packet's 1-based number. The header
	 * goes out first, then a 20 ms pause, then the data, and the device must echo the command byte
	 * within dTimeout. bAck is only logged.
	 */
	public  boolean bESII_BT_send_packet(byte byCommand,byte byTotal,byte byNum,byte[] lpbyData,int wLength,boolean bAck,int dTimeout) throws IOException
	{
		byte[] qbyHeader;
		int wChecksum;
		int wI;
		byte byParity;

		Log.d(TAG, String.format("BtSp0 - Entry: cmd:0x%02x, pcks:0x%02x, num: 0x%02x, len: 0x%04x, ack: %b, to: %d", byCommand, byTotal, byNum, wLength, bAck, dTimeout));

		// set up header
		qbyHeader = new byte[8];
		qbyHeader[0] = byCommand;	
		
		// The length is masked to 16 bits; for example, 8 becomes header bytes 0x08, 0x00.
		byte[] bytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)(wLength&0xffff)).array();
		qbyHeader[1] = bytes[0];
		qbyHeader[2] = bytes[1];
		
		// calculate checksum
		byParity = 0x00;
		wChecksum = 0;
		// The checksum is a sum of unsigned bytes, shifted right by two whenever it exceeds 0xffff
		// instead of wrapping. The parity is the XOR of all bytes. For data {0x01, 0xFF} the sum
		// is 0x0100 and the parity is 0xFE.
		for (wI=0;wI < wLength;wI++)
		{
			wChecksum += lpbyData[wI] & 0x00ff;
			if (wChecksum > 0xffff)
			wChecksum = wChecksum >> 2;
			byParity ^= lpbyData[wI];
		}
		
		
		// The shift keeps the sum at or below 0xffff, so the short cast keeps all of its bits.
		bytes = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)(wChecksum)).array();
		qbyHeader[3] = bytes[0];
		qbyHeader[4] = bytes[1];
		qbyHeader[5] = byParity;
		qbyHeader[6] = byTotal;
		qbyHeader[7] = byNum;
		
		// The log prints the length and checksum high byte first, the reverse of the byte order on
		// the wire.
		Log.d(TAG, String.format("BtSp1 - Header: [0x%02x,0x%02x,0x%02x,0x%02x,0x%02x,0x%02x,0x%02x,0x%02x]", qbyHeader[0], qbyHeader[2], qbyHeader[1], qbyHeader[4], qbyHeader[3], qbyHeader[5], qbyHeader[6], qbyHeader[7]));
		
		try
		{
			sendData(qbyHeader);
		} catch (IOException e)
		{
			Log.d(TAG, "BtSp2 - Sending header failed.");
			return false;
		}
	
		pause(DELAY_HOST_HEADER_DATA);
		
		try
		{
			// The full array is sent; bESII_BT_send_data passes a slice exactly wLength bytes
			// long.
			sendData(lpbyData);
		} catch (IOException e)
		{
			Log.d(TAG, "BtSp3 - Sending data failed.");
			return false;
		}
		
		// The acknowledgement is the packet's command byte echoed back.
		boolean waitAck = waitAck(byCommand, dTimeout);
		if (waitAck) {
			Log.d(TAG, "BtSp4 - Sending success.");
		}
		
		return waitAck;
	}
	
	/**
	 * Receives a packet of data
	 * 
	 * @param byCommand	- command byte of expected next packet
	 * @param lpbyHeader - [out] header (first 8 bytes of data).
	 * @param lpbyData - [out] Data Buffer
	 * @param wLength - [in] maxbuffersize
	 * @return number of data in data buffer
	 */
	public  int receivePacket(byte byCommand,byte[] lpbyHeader,byte[] lpbyData,int lpwData,int wLength)
	{
		// With byCommand 0, the header's command byte is treated as already consumed: only 7 bytes
		// are read, into positions 1..7, and lpbyHeader[0] is left as it was. Every failure
		// returns 0, and a timeout or rejected header is answered with a NACK first.
		int dReturn=0;
		int wData;
		int iIndex;

		Log.d(TAG, String.format("BtRp0 - Entry, cmd:0x%02x, mxbuf:0x%04x", byCommand, wLength));
		
		// receive header
		if (byCommand != 0x00) {
			try
			{
				// A header that stops arriving for 2000 ms gets a timeout NACK.
				iIndex = receiveData(lpbyHeader, 8,TIMEOUT_PACKET_HEADER);
			} catch (IOException e)
			{
				return dReturn;
			}
			
			if (iIndex != 8) {
				
				sendNack(EasyshadeIICommands.COMD_NACK_TIMEOUT);
				return 0;
			}
			
			// The eight header bytes are already consumed when the command byte mismatches.
			if (lpbyHeader[0] != byCommand) {
				sendNack(EasyshadeIICommands.COMD_NACK_WRONG_COMMAND);
				return 0;
			}
		} else {
			byte[] tmpBuffer = new byte[7];
			try
			{
				iIndex = receiveData(tmpBuffer, 7,TIMEOUT_PACKET_HEADER);
			} catch (IOException e)
			{
				return dReturn;
			}

			if (iIndex != 7) {
				sendNack(EasyshadeIICommands.COMD_NACK_TIMEOUT);
				return 0;
			}
			System.arraycopy(tmpBuffer, 0, lpbyHeader, 1, 7);
		}
		
		Log.d(TAG, String.format("BtRp4 - Hdr: 0x%02x, 0x%02x%02x, 0x%02x%02x, 0x%02x, 0x%02x, 0x%02x", lpbyHeader[0], lpbyHeader[2],lpbyHeader[1],lpbyHeader[4], lpbyHeader[3], lpbyHeader[5],lpbyHeader[6], lpbyHeader[7]));
		
		// check if packet does not fit into given buffer
		wData = MAKEWORD(lpbyHeader[1],lpbyHeader[2]);
		// The data length comes from header bytes 1 and 2; for example, 0xF4, 0x01 give 500. If it
		// exceeds the caller's room, a length NACK is sent and the data is left unread in the
		// stream.
		if (wData > wLength) {
			sendNack(EasyshadeIICommands.COMD_NACK_LENGTH);
			return 0;
		} 
		
		try
		{
			// The data may pause for at most 1000 ms between bytes; a short count gets a length
			// NACK.
			iIndex = receiveData(lpbyData,wData,TIMEOUT_HEADER_DATA);
		} catch (IOException e1)
		{
			Log.e(TAG, "BtRP?? - No data received");
			return 0;
		}
		if (iIndex != wData) {
			Log.e(TAG, "wrong data len");
			sendNack(EasyshadeIICommands.COMD_NACK_LENGTH);
			return 0;
		}
		
		Log.d(TAG, String.format("BtRp2 - read 0x%04x success", iIndex));
	
		// A packet that announces zero data bytes also returns 0, which bESII_BT_receive_data
		// treats as failure.
		return iIndex;
	}


	/**
	 * Masking both bytes stops sign extension; low 0xF4 and high 0x01 give 0x01F4, which is 500.
	 */
	private int MAKEWORD(byte low, byte high )
	{
		return (low & 0xff) | ((high & 0xff) << 8);
	}
	
	/**
	 * Sends the wakeup for byCommand, then the payload as numbered packets that each need an echo.
	 * One failed packet aborts the whole transfer, with no retry. A zero length sends no packets
	 * and returns true once the wakeup succeeds.
	 */
	public  boolean bESII_BT_send_data(byte byCommand,byte[] lpByte,int wLength) throws IOException
	{
		int wData;
		int wToSend;
		byte byPackets;
		byte byPacket;
		boolean bReturn;
		
		Log.d(TAG, String.format("BtESSd0 - Entry: cmd:0x%02x, len:0x%04x", byCommand, wLength));
		
		// sync and configuring device
		if (bESII_BT_send_wakeup(byCommand)) {
		
			// calculate necessary packages
			if ((wLength%MAXIMUM_PACKET_DATA_SIZE) != 0) {
				// Rounds up: 1200 bytes give 1200/500 + 1 = 3 packets, while 1000 bytes give
				// exactly 2.
				byPackets = (byte)(wLength/MAXIMUM_PACKET_DATA_SIZE + 1);
			} else {
				byPackets = (byte)(wLength/MAXIMUM_PACKET_DATA_SIZE);
			}
			Log.d(TAG, String.format("BtESSd1 - totpkgs:0x%02x", byPackets));
			
			// send data
			wData = 0;
			wToSend = MAXIMUM_PACKET_DATA_SIZE;
			for (byPacket = 1; byPacket <= byPackets; byPacket++) {
				
				// calc data size
				if (wLength > MAXIMUM_PACKET_DATA_SIZE) {
					// wLength becomes the count still unsent after this packet. For 1200 bytes the
					// packets carry 500, 500 and then the remaining 200, which lands in wToSend on
					// the last pass.
					wLength -= MAXIMUM_PACKET_DATA_SIZE;
				} else {
					wToSend = wLength;
				}
	
				
				// The slice from offset wData keeps send_packet's checksum and its write to
				// exactly this packet's bytes.
				byte[] sendData = Arrays.copyOfRange(lpByte, wData, wData + wToSend);
				
				// A 50 ms gap before every packet, the first included.
				pause(DELAY_FLUSH_RECEIVE_QUEUE);
				
				try
				{
					bReturn = bESII_BT_send_packet(byCommand,byPackets,byPacket, sendData,wToSend,true,TIMEOUT_PACKET_ACK);
				} catch (IOException e) 
				{
					return false;
				}
				if (!bReturn)
				{
					Log.d(TAG, String.format("BtESSd2 - %s, cmd:0x%02x, len:0x%04x", "failed", byCommand, wData+wToSend));
					return false;
				}
				// wData is the payload offset of the next packet and, after the loop, the total
				// bytes sent.
				wData+=wToSend;			
			}		
		}
		else
		{
			return false;
		}
	
		Log.d(TAG, String.format("BtESSd2 - %s, cmd:0x%02x, len:0x%04x", "success", byCommand, wData));
	
		return true;
	}
	
	/**
	 * Picks the read or write command for the memory region that dAddress starts in, stores it in
	 * ucCommand.CMD, and returns whether the request is accepted. Start addresses are checked
	 * inclusive at the bottom and exclusive at the top of each region. Example: a RAM read at
	 * 0x20000000 of 68 bytes ends at 0x20000044, which is at most 0x2000FFFF, so it gives RAM_READ
	 * and true. A RAM, IO or IO2 range running past its region's end returns false, as does an
	 * address in no region.
	 */
	public  boolean bESII_BTMemoryCheck(long dAddress,long wLength,Command ucCommand,byte ucDirectionFlag)
	{
		boolean bReturn = false;
		
		// Regions are tested in the order RAM, IO, IO2, then flash. The IO and IO2 regions also
		// use the RAM commands.
		if ((dAddress >= MEMORY_USB_STM32F103_RAM_START_AREA)&&         // If RAM-Area --> use RAM commands
				(dAddress < MEMORY_USB_STM32F103_RAM_END_AREA))
		{
			// Check end address
			if ((dAddress + wLength) <=  MEMORY_USB_STM32F103_RAM_END_AREA)
			{
				if (ucDirectionFlag == WRITE_DOWNLOAD)
					ucCommand.CMD = ESII_RS232_COMMAND_RAM_WRITE;
				else
					ucCommand.CMD = ESII_RS232_COMMAND_RAM_READ;
				bReturn = true;
			}
		}
		else if ((dAddress >= MEMORY_USB_STM32F103_IO_START_AREA) &&     // If IO-Area --> use RAM commands
				(dAddress < MEMORY_USB_STM32F103_IO_END_AREA))
		{
			// Check end address
			if ((dAddress + wLength) <=  MEMORY_USB_STM32F103_IO_END_AREA)
			{
				if (ucDirectionFlag == WRITE_DOWNLOAD)
					ucCommand.CMD = ESII_RS232_COMMAND_RAM_WRITE;
				else
					ucCommand.CMD = ESII_RS232_COMMAND_RAM_READ;
				bReturn = true;
			}
		}
		else if ((dAddress >= MEMORY_USB_STM32F103_IO2_START_AREA)&&     //  If IO2-Area --> use RAM commands
				(dAddress < MEMORY_USB_STM32F103_IO2_END_AREA))
		{
			// Check end address
			if ((dAddress + wLength) <=  MEMORY_USB_STM32F103_IO2_END_AREA)
			{
				if (ucDirectionFlag == WRITE_DOWNLOAD)
					ucCommand.CMD = ESII_RS232_COMMAND_RAM_WRITE;
				else
					ucCommand.CMD = ESII_RS232_COMMAND_RAM_READ;
				bReturn = true;
			}
		}
		else if ((dAddress >= MEMORY_USB_STM32F103_FLASH_START_AREA)&&  // If FLASH-area --> use FLASH commands
				(dAddress < MEMORY_USB_STM32F103_FLASH_END_AREA))
		{
			if ((dAddress + wLength) > MEMORY_USB_STM32F103_FLASH_END_AREA)
			{
				bReturn = true;
			}
			else 
			{
				if (ucDirectionFlag == WRITE_DOWNLOAD)
					ucCommand.CMD = ESII_RS232_COMMAND_FLASH_WRITE;
				else
					ucCommand.CMD = ESII_RS232_COMMAND_FLASH_READ;
				bReturn = true;
			}
		}
		return bReturn;
	}
	
	/**
	 * Writes host's buffer to the device's host structure, waits delayTime ms so the device can
	 * act on it, then polls the device copy back into hostData. hostData is thus replaced even
	 * when a different HostData was pushed. A null host or a failed write returns false. A missing
	 * table address, or a failure during the poll, throws.
	 */
	private boolean  bESII_BT_COMM_push_host(HostData host,int delayTime) throws IOException
	{
		byte[] qbyBT_read;
		Log.d(TAG, String.format("BtPushH %d, %s,  delay:%d", 0,"Entry", delayTime));
		if (host == null)
		{
			Log.d(TAG, String.format("BtPushH %d, %s,  delay:%d", 0,"No hostdata given.", delayTime));
			return false;
		}
		else
		{
			// Address 0 means the structure table gave no host structure.
			if (COMM_structure_table.dCOMM_USB_HOST == 0x00) {
				Log.d(TAG, String.format("BtPollH %d, %s", -2, "no table", delayTime));
				throw new IOException("Have no table adress to read.");
			}
			Log.d(TAG, String.format("BtPollH %d, %s", 1, "write lpHost"));
			qbyBT_read = host.toBuffer();
			try
			{
				bESII_BT_write_binary_data(qbyBT_read,(int) COMM_structure_table.dCOMM_USB_HOST,qbyBT_read.length);
			}
			catch (IOException e)
			{
				Log.d(TAG, String.format("BtPollH %d, %s", -4, "no write"));
				return false;
			}
			pause(delayTime);
			// The poll either returns true or throws, so its result needs no check.
			bESII_BT_COMM_poll_host();
			Log.d(TAG, String.format("BtPollH %d, %s", 9, "success"));
			return true;
		}
	}
	
	/**
	 * The buffer from hostData.toBuffer() only sets the read length; the read overwrites it, and
	 * the bytes are decoded little-endian into a new COMM_USB_HOST stored in hostData. Returns
	 * true, or throws.
	 */
	private boolean bESII_BT_COMM_poll_host() throws IOException
	{
		byte[] qbyBT_read;
		Log.d(TAG, String.format("BtPollH %d, %s", 0, "Entry"));
		if (COMM_structure_table.dCOMM_USB_HOST == 0x00) {
			Log.d(TAG, String.format("BtPollH %d, %s", -2, "no table"));
			throw new IOException("Have no table adress to read.");
		}
		qbyBT_read = hostData.toBuffer();
		try {
			bESII_BT_read_binary_data(qbyBT_read, (int) COMM_structure_table.dCOMM_USB_HOST,qbyBT_read.length);
		}
		catch (IOException e) {
			Log.d(TAG, String.format("BtPollH %d, %s", -9, "no read"));
			throw e;
		}
		Log.d(TAG, String.format("BtPollH %d, %s", 9, "success"));
		ByteBuffer byBuffer = ByteBuffer.wrap(qbyBT_read).order(ByteOrder.LITTLE_ENDIAN);
		COMM_USB_HOST comm_usb_host = COMM_USB_HOST.fromBuffer(byBuffer);
		hostData.setCommUsbHost(comm_usb_host);
		return true;
	}
	
	/**
	 * Collects packets into lpbyData until wLength bytes or the announced packet count are
	 * reached. The first header's byte 6 gives the total, and each header's byte 7 must match the
	 * running 1-based count. Each packet except the last is acknowledged by sending byCommand,
	 * which asks the device for the next one. At the end a matching length and count earn a final
	 * acknowledgement, and a mismatch earns a specific NACK. lpbyData must hold at least wLength
	 * bytes.
	 */
	public boolean bESII_BT_receive_data(byte byCommand,byte[] lpbyData,int wLength) 
	{
		byte[] qbyHeader;
		int wLen;
		int wIn;
		int wData;
		byte byPackets;
		byte byNumber_packets = 0;
		boolean bReturn = false;
		byte byComm;

		Log.d(TAG, String.format("BtESRd0 - Entry, cmd:0x%02x, len:0x%04x", byCommand, wLength));

		// init
		qbyHeader = new byte[8];
		wData = 0;
		byPackets = 0;
		byComm = byCommand;
		wIn = 0;
		
		// receive data
		while(true)
		{
			// receive packet
			byte[] tempData = new byte[wLength-wData];
			// The buffer is sized to the room left, so receivePacket refuses a packet that
			// announces more data than still fits.
			wLen = receivePacket(byComm,qbyHeader,tempData,wIn,wLength-wData);
			// A timed-out or refused packet was already answered with a NACK; the read fails.
			if (wLen == 0) {
				return false;
			}
						
			// The whole remaining room is copied, so bytes past wLen are zeros; the next packet's
			// copy starts at wData + wLen and overwrites them.
			System.arraycopy(tempData, 0, lpbyData, wData, tempData.length);
			
			// get number of packets in first packet
			if (byPackets == 0)
				byNumber_packets = qbyHeader[6];
			// byPackets now holds the 1-based number the current header must carry.
			byPackets++;
			
			// check if packet number is correct
			if (byPackets != qbyHeader[7]) {
	
				Log.d(TAG, String.format("BtESRd1 - ERROR Packet: await %d - %d noticed", byPackets, qbyHeader[7]));
	
				sendNack(EasyshadeIICommands.COMD_NACK_PACKET_NUM);
				return false;
			}
			
			// update received data
			wData += wLen;
			// Reading 1200 bytes: packets of 500, 500 and 200 bring wData to 1200 after the third,
			// which ends the loop.
			if (wData >= wLength || byPackets >= byNumber_packets)
			{
				// end
				break;
			}
			
			// continue
			byComm = byCommand;
			bReturn = false;
			try
			{
				// Acknowledging with the command byte requests the next packet; a failed write
				// ends the read with false.
				sendByte(byCommand);
			} catch (IOException e)
			{
				return false;
			}	
		}
		
		// check if received data length is the expected one
		if ((wData == wLength)&&(byPackets == byNumber_packets)) {
			try
			{
				// If this final acknowledgement cannot be written, bReturn stays false.
				sendByte(byCommand);
				bReturn =true;
			} catch (IOException e)
			{
			}
		} else if (wData != wLength) {
			
			Log.d(TAG, String.format("BtESRd3 - ERROR DatLen: await %d - %d received", wLength, wData));

			sendNack(EasyshadeIICommands.COMD_NACK_TRANS_LENGTH);
		} else if (byPackets != byNumber_packets) {
		
			Log.d(TAG, String.format("BtESRd2 - ERROR PacketLen: await %d - %d received", byPackets, byNumber_packets));

			sendNack(EasyshadeIICommands.COMD_NACK_NUM_PACKETS);
		} else {
			bReturn = true;
			Log.d(TAG, "BtESRd4 - success");
		}

	
		return bReturn;
	}

	/**
	 * Checks the region, consumes the one pending echo if still due, flushes stale input for 20
	 * ms, sends the read request and then receives dLength bytes into lpBuff. A rejected address
	 * and every transfer failure end in a second flush and an IOException. lpBuff must hold at
	 * least dLength bytes.
	 */
	public void bESII_BT_read_binary_data(byte[] lpBuff,int dAddress, int dLength) throws IOException
	{
		boolean bRetVal = false;
		byte[] byCommandParam;	
		Command ucCommand;
		
		Log.d(TAG, String.format("BtReadBinData0 - addr: 0x%02x, len: 0x%02x", dAddress, dLength));
		
		ucCommand = new Command();	
		if (bESII_BTMemoryCheck(dAddress,dLength,ucCommand,READ_UPLOAD))
		{
			if (bBTAckPending) 
			{
				bBTAckPending = false;
				waitAck(EasyshadeIICommands.COMD_NOP, TIMEOUT_RESPOND_WAKEUP);
			}
			// Without this flush, stale bytes would be read as the wakeup echo or as the reply
			// header.
			dBT_flush_receive(DELAY_HOST_HEADER_DATA);
			// Set up data packet
			byCommandParam = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(dAddress).putInt(dLength).array();
			
			// The request holds the address and then the length, each 4 bytes little-endian;
			// address 0x20000000 with length 68 becomes 00 00 00 20 44 00 00 00.
			Log.d(TAG, String.format("BtReadBinData1 - cmd : 0x%02x, addr: 0x%02x, len: 0x%02x", ucCommand.CMD, dAddress, dLength));

			// send data command
			if (bESII_BT_send_data( ucCommand.CMD,byCommandParam,8))
			{
				if (bESII_BT_receive_data(ucCommand.CMD,lpBuff,dLength))
				{
					bRetVal = true;
				}						
			}else {
				Log.d(TAG, String.format("FEHLER HIER"));
			}
		}	
		
		if (!bRetVal) 
		{
			// Flushing after a failure stops reply bytes left in the stream from being read by the
			// next transfer.
			dBT_flush_receive(DELAY_HOST_HEADER_DATA);
			throw new IOException("Reading binary data failed.");
		}

		Log.d(TAG, "BtReadBinData3 - success");
	}
	

	/**
	 * Returns true if the NACK byte was written, whether or not the device reacts to it.
	 */
	public boolean sendNack(byte byNACK)
	{
		boolean bReturn_Value=false;
		try
		{
			sendByte(byNACK);
			bReturn_Value = true;
		}
		catch(IOException e)
		{
			bReturn_Value=false;
		}
		return bReturn_Value;
	}

	/**
	 * loadBTStructureTable throws on failure, which aborts setup. A failure to read the structure
	 * sizes or the setup ROM is only logged, and the setup ROM is read only after the sizes read
	 * succeeds.
	 */
	public void setupInterface() throws IOException
	{
		// A fresh table is set before loading; loadBTStructureTable replaces it with the one
		// decoded from the device.
		COMM_structure_table = new CommStructureTable();
		
		loadBTStructureTable();	
		Log.d(TAG, "Loaded: bESII_BT_structure_table()");

		if (!bESII_BT_structure_sizes())
			Log.e(TAG, "Failed to load structure sizes");
		else {
			Log.d(TAG, "Loaded: bESII_BT_structure_sizes()");

			if (!bESII_BT_SETUP_ROM())
				Log.e(TAG, "Failed to load setup");
			else {
				Log.d(TAG, "Loaded: bESII_BT_SETUP_ROM()");
			}
		}
	}
	
	
	@SuppressWarnings("unused")
	private boolean bESII_BT_SETTINGS_UPLOAD()
	{
		byte[] qbyBT_read = new byte[196608];
		boolean bReturn_Value = false;
		try
		{
			bESII_BT_read_binary_data(qbyBT_read,(int) COMM_structure_table.dSETTINGS,ESII_SETTINGS.getSize());
			bReturn_Value = true;
		}
		catch (IOException ex) {
			Log.e(TAG, "Could not read bt_settings", ex);
			bReturn_Value = false;	
		}
		
		return bReturn_Value;
	}
	
	/**
	 * Reads the setup structure from the table's setup address and decodes it into esiiSetup. On
	 * an IOException it returns false, and isCommSetupRomLoaded stays false.
	 */
	private boolean bESII_BT_SETUP_ROM()
	{
		boolean bReturn_Value = true;
		isCommSetupRomLoaded = false;
		byte[] qbyBT_read = new byte[196608];
		
		try
		{
			bESII_BT_read_binary_data(qbyBT_read,(int) COMM_structure_table.dSETUP_ROM, ESIISetup.getSize());
			
			esiiSetup = ESIISetup.fromBuffer(qbyBT_read);
			isCommSetupRomLoaded = true;

		}
		catch (IOException e)
		{
			bReturn_Value = false;
		}
        
		return bReturn_Value;
	}
	
	/**
	 * Parameters and data are sent as two separate transfers, each with its own wake-up. A failed
	 * transfer is logged and throws an IOException.
	 */
	private  void bESII_BT_write_binary_data(byte[] lpBuff,long dAdd,long dLength) throws IOException
	{
		// Unlike the read path, no flush happens before the request, and each of the two send_data
		// calls needs its own wakeup echo.
		boolean bRetVal=false;
		Command ucCommand;

		Log.d(TAG, String.format("BtWriteBinData0 - Entry addr:0x%08x, len:0x%04x", dAdd, dLength));

		ucCommand = new Command();	
		if (bESII_BTMemoryCheck(dAdd,dLength,ucCommand, WRITE_DOWNLOAD))
		{
			if (bBTAckPending)
			{
				bBTAckPending = false;
				waitAck(EasyshadeIICommands.COMD_NOP,TIMEOUT_RESPOND_WAKEUP);
			}
			// Addresses above 0x7FFFFFFF, such as the IO2 region at 0xE000E010, become negative
			// ints, but putInt still writes the same 32 bits.
			byte[] byCommandParam= ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt((int)dAdd).putInt((int)dLength).array();
			
			
			if (bESII_BT_send_data(ucCommand.CMD,byCommandParam,8))
			{
				if (bESII_BT_send_data(ucCommand.CMD,lpBuff,(int)(dLength)))
				{
					bRetVal = true;
				}
			}
			
		}	
		
		if (bRetVal)
			Log.d(TAG, "tBtWriteBinData2 - success");
		else {
			Log.e(TAG, "BtWriteBinData1 - ERROR");
			throw new IOException("Writing binary data failed.");
		}
	
	}
	
	/**
	 * Polls the host structure and, if mode bit 2 or 4 is set, clears bits and pushes hostData
	 * back with a 100 ms delay. In the listed states both bits are cleared and the result is true;
	 * in any other state only bit 4 is cleared and the result is false. Example: mode 0x6 in a
	 * menu state is pushed as 0x0 and returns true, while in another state it is pushed as 0x2 and
	 * returns false.
	 */
	public boolean bESII_BT_COMM_poll_measurements() throws IOException
	{
		boolean bReturn_Value = false;
	
		if(bESII_BT_COMM_poll_host())
		{
			
			// mode bits 2 and 4 mark pending value / array requests
			if (0 != (hostData.getCommMode() & 6L))
			{
				switch ((int)hostData.getCommState())
				{
					case VITAConstants.ESII_STATE_MENU:
					case VITAConstants.ESII_STATE_WAIT_NEXT:
					case VITAConstants.ESII_STATE_CLASSICAL_DETAILS:
					case VITAConstants.ESII_STATE_3D_DETAILS:
					case VITAConstants.ESII_STATE_BLEACHED_DETAILS:
					case VITAConstants.ESII_STATE_CALIBRATE_SYSTEM:
					case VITAConstants.ESNG_STATE_DETAILS_3D:
					case VITAConstants.ESNG_STATE_DETAILS_CL:
					case VITAConstants.ESNG_STATE_MAIN_MENU01:
					case VITAConstants.ESNG_STATE_MAIN_MENU02:
					case VITAConstants.ESNG_STATE_MAIN_MENU03:
					case VITAConstants.ESNG_STATE_SUB_MEASUREMENTINFO:
					case VITAConstants.ESNG_STATE_SUB_MEMORYLIST:
					case VITAConstants.ESNG_STATE_SUB_MEMORYLISTINFO:
					case VITAConstants.ESNG_STATE_WAIT_NEXT:
					{
						hostData.setCommMode(hostData.getCommMode() & ~6L);
						bESII_BT_COMM_push_host(hostData,100);
						bReturn_Value = true;
						break;
					}
					default:
						hostData.setCommMode(hostData.getCommMode() & ~4L);
						bESII_BT_COMM_push_host(hostData,100);
						break;
				}
				
			}
		}
		return bReturn_Value;
	}

	/**
	 * Reads commVersion.getSize() bytes from the table's version address and translates them. A
	 * read failure throws, leaving commVersion as a new, untranslated object.
	 */
	private void downloadCommVersion() throws IOException {
		byte[] buffer = new byte[196608];
		
		commVersion = new CommVersion();
		
		bESII_BT_read_binary_data(buffer,(int) COMM_structure_table.dCOMM_VERSION, commVersion.getSize());
	
		commVersion.translate(buffer);
		return;
	}
	
	/**
	 * Reads the results structure into esiiResults, which must already be set; an IOException
	 * gives false.
	 */
	private boolean bESII_BT_RESULTS_READ_UPLOAD()
	{
		byte[] qbyBT_read = new byte[196608];
		boolean bReturn_Value = false;
		try
		{
			bESII_BT_read_binary_data(qbyBT_read,(int) COMM_structure_table.dRESULTS, esiiResults.getSize());
			esiiResults.translate(qbyBT_read);
			bReturn_Value = true;
		}
		catch (IOException e)
		{
			bReturn_Value = false;
		}
	
		return bReturn_Value;
	
	}
	
	/**
	 * Fills lpESM from the results according to the measurement mode. iAverageCount is 1 except in
	 * average mode, and a mode not listed sets nothing else. In area mode, qiStatus entries 0, 1
	 * and 2 become the cervical, middle and incisal flags, ORed into the existing tStatus.
	 */
	private  void JJL_comm_get_ESII_results(COMM_MEASUREMENT lpESM, ESIIResults lpESII)
	{
		int iI;
	    
		lpESM.iAverageCount = 1;
	    
		switch (lpESII.iMode)
	    {
	        case ESII_Mode.ESII_MODE_TOOTH_SINGLE: /* tooth measurement with shades */
	        {   
	            lpESM.snMaterial = "Tooth";
	            lpESM.tStatus = VITAConstants.COMM_MEASUREMENT_STATUS_TOOTH_REPORTED;
	            lpESM.Single.copyESIIResults(lpESII,0,true);
	            lpESM.copyCommShades(lpESII);
	            break;
	        }
	        
	        case ESII_Mode.ESII_MODE_TOOTH_AREA: /* tooth area */
	        {
	            lpESM.snMaterial = "Tooth Area";
	            
	            for (iI = 0;iI < 3;iI++)
	            {
	                lpESM.qArea[iI].copyESIIResults(lpESII,iI,false);
	            }
	            
	            lpESM.copyCommShades(lpESII);
	                      
	            if (lpESII.qiStatus[0]==VITAConstants.ESII_QUEUE_STATUS_AREA_OK)  {
	            	lpESM.tStatus |= VITAConstants.COMM_MEASUREMENT_STATUS_CERVICAL_MEASURED;
	            }
	            
	            if (lpESII.qiStatus[1]==VITAConstants.ESII_QUEUE_STATUS_AREA_OK)  {
	            	lpESM.tStatus |= VITAConstants.COMM_MEASUREMENT_STATUS_MIDDLE_MEASURED;
	            }
	            
	            if (lpESII.qiStatus[2]==VITAConstants.ESII_QUEUE_STATUS_AREA_OK)  {
	            	lpESM.tStatus |= VITAConstants.COMM_MEASUREMENT_STATUS_INCISAL_MEASURED;
	            }
	            
	            if (lpESII.qiStatus[0]==VITAConstants.ESII_QUEUE_STATUS_AREA_SHADE)  {
	            	lpESM.tStatus |= VITAConstants.COMM_MEASUREMENT_STATUS_CERVICAL_REPORTED;
	            }
	            
	            if (lpESII.qiStatus[1]==VITAConstants.ESII_QUEUE_STATUS_AREA_SHADE)  {
	            	lpESM.tStatus |= VITAConstants.COMM_MEASUREMENT_STATUS_MIDDLE_REPORTED;
	            }
	            
	            if (lpESII.qiStatus[2]==VITAConstants.ESII_QUEUE_STATUS_AREA_SHADE) {
	            	lpESM.tStatus |= VITAConstants.COMM_MEASUREMENT_STATUS_INCISAL_REPORTED;
	            }
	            
	            break;
	            
	        }
	        
	        case ESII_Mode.ESII_MODE_VERIFY_RESTORATION: /* verify ceramic */
	        {
	            lpESM.snMaterial = "Verify Ceramic";
	            lpESM.tStatus = VITAConstants.COMM_MEASUREMENT_STATUS_CERAMIC_VERIFY_REPORTED;
	            
	            lpESM.iVerify_shade_system = lpESII.iVerify_system;
	            // A verify system with no case here leaves snVerify_shade unchanged; the classical
	            // and 3D cases index their name tables by iVerify_shade.
	            switch (lpESII.iVerify_system )
	            {            
	                case SHADE_CLASSICAL :/* classical shade measured */
	                {
	                    lpESM.snVerify_shade = VITAConstants.QSN_VITA_CLASSICAL[(int)lpESII.iVerify_shade];
	                    break;
	                }
	                case SHADE_3D :/* 3d shade measured */
		                
	                {
	                	lpESM.snVerify_shade = VITAConstants.QSN_VITA_INTERPOLATED[(int)lpESII.iVerify_shade];
	                    break;
	                }
	                case SHADE_USERMODE :/* Measurement out of verify shade assign table. LabDelta values must be shown. */
	                
	                {
	                    // User mode joins both arrays' bracketed text, for example "[a, b][c, d]".
	                    lpESM.snVerify_shade = Arrays.toString(lpESII.qsnClassical) + Arrays.toString(lpESII.qsn3DNotInterp);
	                    lpESM.Single.sn3D =  Arrays.toString(lpESII.qsn3DNotInterp);
	                    lpESM.Single.snClassical = Arrays.toString(lpESII.qsnClassical);
	                    break;
	                }
	            }
	             
	            switch (lpESII.iVerify_quality)
	            {
	                case VERIFY_QUALITY_FAIR :/* fair */
	                {
	                    lpESM.snVerify_result = "Fair";
	                    break;
	                }
	                case VERIFY_QUALITY_GOOD :/* good */
	                {
	                    lpESM.snVerify_result = "Good";
	                    break;
	                }
	                case VERIFY_QUALITY_EXCELLENT :/* excellent */
	                {
	                    lpESM.snVerify_result = "Excellent";
	                    break;
	                }
	                // Any quality value other than fair, good or excellent reads as "Adjust".
	                default:/* standard -> adjust */
	                {
	                    lpESM.snVerify_result = "Adjust";
	                    break;
	                }
	            }
	            // Only the first delta row is kept.
	            lpESM.qfVerDelta = lpESII.qqfDelta[0];
	            break;              
	        }
	        
	        case ESII_Mode.ESII_MODE_TAB_CLASSICAL: /* measure tooth */
	        {
	            lpESM.snMaterial = "Tooth";
	            lpESM.tStatus = VITAConstants.COMM_MEASUREMENT_STATUS_TAB_REPORTED;
	            lpESM.Single.copyESIIResults(lpESII,0,true);
	            break;
	        }
	        
	        case ESII_Mode.ESII_MODE_CROWN: /* ceramic measurement */
	        {
	            lpESM.snMaterial = "Ceramic";
	            lpESM.tStatus = VITAConstants.COMM_MEASUREMENT_STATUS_CERAMIC_MEAS_REPORTED;
	            lpESM.Single.copyESIIResults(lpESII,0,true);
	            break;
	        }
	        
	        case ESII_Mode.ESII_MODE_TOOTH_AVERAGE:/* average result */
	        {
	            lpESM.snMaterial = "Tooth";
	            lpESM.tStatus = VITAConstants.COMM_MEASUREMENT_STATUS_TOOTH_AVERAGE_REPORTED;
	            lpESM.Single.copyESIIResults(lpESII,0,true);
	            lpESM.iAverageCount = lpESII.iAverageCount;
	            lpESM.copyCommShades(lpESII);
	            break;
	        }
	        
	    }
	     
	}
	
	/**
	 * Selects a stored measurement on the device and uploads it into esiiResults; lpESM receives
	 * only the queue index, queue size, time and size. PAGE reads the current entry without
	 * moving. NEXT and PREV step from the device's current index. Any other type uses the index
	 * lpESM held on entry. A move out of range returns false without contacting the device again.
	 */
	public boolean bJJL_comm_get_queue_measurement(COMM_MEASUREMENT lpESM,long iType) throws IOException
	{
		boolean bRet = false;
	    long iDemand = 0;
	     
	    if (lpESM == null)
	        return false;
	    
	    // load current params
	    if (iType == VITAConstants.COMM_DATA_QUEUE_INDEX)
	        iDemand = lpESM.iQueue;
	    
		lpESM.clear();
	    	    
	    // init
	    lpESM.dSize = COMM_MEASUREMENT.getSize();
	    lpESM.dTime = System.currentTimeMillis();
	    
	    if (iType == VITAConstants.COMM_DATA_QUEUE_PAGE)
	    {
	    	// The poll returns true or throws, so the current index is always refreshed here.
	    	if(bESII_BT_COMM_poll_host())	{
	    		lpESM.iQueue = hostData.getCurrentQueueIndex();
	    	}
	        lpESM.dQueue = hostData.getMaxQueueIndex();
	        bRet = bESII_BT_RESULTS_READ_UPLOAD();
	    }
	    else
	    {
	    	if (bESII_BT_COMM_poll_host()) 
	    	{
	        
	    		// load parameter
	    		long iQueue = hostData.getCurrentQueueIndex();
	    
	    		lpESM.dQueue = hostData.getMaxQueueIndex();
	        
	    		bRet = false;
	        
	    		// do conversion
	    		switch ((int)iType)
	    		{
	    			case VITAConstants.COMM_DATA_QUEUE_NEXT: /* next */
	    			{
	    				// With dQueue 5, a current index of 3 moves to 4, and a current index of 4
	    				// returns false.
	    				if ((iQueue + 1) < lpESM.dQueue)
	    				{
	    					iQueue++;
	    					break;
	    				}
	    				else
	    				{
	    					return false;
		            }
	    			}
	    			case VITAConstants.COMM_DATA_QUEUE_PREV: /* previous */
	    			{
	    				if (iQueue > 0)
	    				{
	    					iQueue--;
	    				} 
	    				else 
	    				{
	    					return false;
	    				}
	    				break;
	    			}
	    			default:
			    	{
	    				// The demand must lie in 0 to dQueue - 1; with dQueue 5 a demand of 5 is
	    				// refused.
	    				if (iDemand>=0 && iDemand < lpESM.dQueue)
			        {
			            iQueue = iDemand;
	    				}
	    				else
	    				{
	    					return false;
	    				}
	    				break;
	    			}
	    		}
			    
	    		lpESM.iQueue = iQueue;
			    
	    		// set new host parameter
	    		COMM_USB_HOST Host = new COMM_USB_HOST();
	    		Host.tControl = VITAConstants.USB_HOST_CONTROL_RESULTS;
	    		Host.iResults = iQueue;
			    
	    		// The pushed HostData carries only the control code and the index. The poll inside
	    		// the push then replaces the shared hostData with the device's state.
	    		HostData newHostData = new HostData(Host);
	    		if(bESII_BT_COMM_push_host(newHostData,500)) {
	    			if(bESII_BT_RESULTS_READ_UPLOAD()) {
	    				bRet=true;
	    			}
	    		}
	    	}
	    }    
	    // exit
	    return bRet;
	}	
	
	/**
	 * Uploads the device's current entry into esiiResults, as the PAGE case does; the local lpESM
	 * only receives the queue fields and is then dropped.
	 */
	public  boolean bJJL_comm_get_queue_measurement_latest() throws IOException
	{
		boolean bRet = false;
		
	    COMM_MEASUREMENT lpESM = new COMM_MEASUREMENT();
	    lpESM.clear();
	     
	    // init
	    lpESM.dSize = COMM_MEASUREMENT.getSize();
	    lpESM.dTime = System.currentTimeMillis();
	    

    	if(bESII_BT_COMM_poll_host())	{
    		lpESM.iQueue = hostData.getCurrentQueueIndex();
    	}
        lpESM.dQueue = hostData.getMaxQueueIndex();
        bRet = bESII_BT_RESULTS_READ_UPLOAD();
	    
	    return bRet;
	}
	
	/**
	 * Moves the device to the given queue entry and uploads it. The index must lie below the
	 * maximum index just polled: with a maximum of 5, index 5 returns false.
	 */
	public boolean bJJL_comm_get_queue_measurement_index(int index) throws IOException {
		boolean bRet = false;
		
		if(bESII_BT_COMM_poll_host()) {
			if(index>=0 && index < hostData.getMaxQueueIndex()) { 
	    		// set new host parameter
	    		COMM_USB_HOST Host = new COMM_USB_HOST();
	    		Host.tControl = VITAConstants.USB_HOST_CONTROL_RESULTS;
	    		Host.iResults = index;
			    
	    		HostData newHostData = new HostData(Host);
	    		if(bESII_BT_COMM_push_host(newHostData,500)) {
	    			if(bESII_BT_RESULTS_READ_UPLOAD()) {
	    				bRet=true;
	    			}
	    		}
			}
		}
		return bRet;
	}

	/**
	 * Flushes input for 100 ms, reads the structure table from its fixed RAM address, decodes it,
	 * checks the version address, downloads the version structure and then lets the manager
	 * configure the result structure. Every failure throws.
	 */
	public void loadBTStructureTable() throws IOException
	{
		isCommSetupRomLoaded = false;
		byte[] lpBuff = new byte[196608];
		
		dBT_flush_receive(DELAY_FLUSH_RECEIVE_QUEUE*2);
		
		try
		{
			bESII_BT_read_binary_data(lpBuff, (int)ES_STM32F103_STRUCTURE_TABLE_ADDRESS, CommStructureTable.SIZE);
		}
		catch (IOException ex)
		{
			// The cause is kept as the wrapped exception.
			throw new IOException("Can't download structure table\r\nSoftware not loaded or damaged.", ex);
		}
	
		
		COMM_structure_table = CommStructureTable.fromBuffer(lpBuff, true);
	    isCommSetupRomLoaded = true;
	
	    // The version address must lie inside the RAM bounds, both ends included; otherwise the
	    // table is refused.
	    if ((COMM_structure_table.dCOMM_VERSION < MEMORY_USB_STM32F103_RAM_START_AREA)||(COMM_structure_table.dCOMM_VERSION > MEMORY_USB_STM32F103_RAM_END_AREA))
	    {
	    	throw new IOException("Ups there went something wrong.");
	    }
	    

	    downloadCommVersion();

       manager.configureResultStructure(this);
	    isCommVersionLoaded = true;
	}
	
	/**
	 * Reads 68 bytes from the sizes address, keeps none of them, and reports only whether the read
	 * worked. An address of 0 returns false without a read.
	 */
	private boolean bESII_BT_structure_sizes()
	{
	
		boolean bReturn = false;
	
		byte[] qbyBT_read = new byte[196608];
	    
		if (COMM_structure_table.dCOMM_STRUCTURE_TABLE_SIZES != 0) 
		{
			try
			{
				bESII_BT_read_binary_data(qbyBT_read,(int) COMM_structure_table.dCOMM_STRUCTURE_TABLE_SIZES,68);
				bReturn = true;
			}
			catch (IOException e) 
			{
				bReturn = false;
			}
		}
	
		return bReturn;	
	}


	
	/**
	 * Reads one byte at a time until NOP or a device echo byte arrives, or dTimeout ms pass from
	 * entry. Unlike waitAck, an unexpected byte does not end the wait. ptrbyEcho[0] holds the last
	 * byte read.
	 */
	public boolean bESII_BT_wait_nop_echo(byte[] ptrbyEcho,int  dTimeout)
	{
		boolean bReturn = false;
		int iIndex;
		
		long dTime = System.currentTimeMillis();
		
		Log.d(TAG, "BtSendNopEcho0 - Entry");
		        
		do
		{
			try
			{
				iIndex = receiveData(ptrbyEcho, 1,0);
				
				if (iIndex > 0)
				{
					Log.d(TAG, String.format("BtSendNopEcho4 - result value 0x%02x", ptrbyEcho[0]));
					if (ptrbyEcho[0] == EasyshadeIICommands.COMD_NOP)
					{
						Log.d(TAG, "BtSendNopEcho3 - success");
							bReturn = true;
						break;
					}else if ((ptrbyEcho[0] == EasyshadeIICommands.COMD_ECHO_DEVICE_ESA_BLUETOOTH)||(ptrbyEcho[0] == EasyshadeIICommands.COMD_ECHO_DEVICE_ESC_BLUETOOTH)) {
						Log.d(TAG, "BtSendNopEcho3 - success");
							bReturn = true;
						break;
					} 
					else 
					{
						Log.d(TAG, "BtSendNopEcho3 - failed.");
						bReturn =  false;
					}
				}
			} catch (IOException e)
			{
				bReturn =  false;
			}
			try
			{
				Thread.sleep(5);
			} catch (InterruptedException e)
			{
				;
			}
		} while(((dTimeout+dTime) > System.currentTimeMillis()));
	
	
		if (bReturn == false) 
		{
			Log.d(TAG, "BtSendNopEcho2 - ERROR timeout");
		}   
		
		return bReturn;
	}
	
	/**
	 * Waits 50 ms, flushes input for 50 ms, sends NOP and waits up to 800 ms for the echo. A
	 * failed write is ignored, so it then shows up as a timeout. ptrbyEcho needs room for at least
	 * one byte.
	 */
	public boolean bESII_BT_send_nop_command (byte[] ptrbyEcho)
	{
		boolean bReturn;
	
		Log.d(TAG, "BtSendNop0 - Entry");
		
		// sync
		try
		{
			Thread.sleep(DELAY_HOST_PACKET_ACK);
		} catch (InterruptedException e1) { ;
		}
		dBT_flush_receive(DELAY_FCR);
	
		// write nop (with confirmation)
		try
		{
			sendByte(EasyshadeIICommands.COMD_NOP);
		} catch (IOException e)
		{
		}
	
		// wait for echo
		bReturn = bESII_BT_wait_nop_echo(ptrbyEcho,NOP_ECHO_TIMEOUT);
		
		Log.d(TAG, String.format("BtSendNop3 - result %b", bReturn));
		
		return bReturn;
	}
	
	private static final int					DELAY_FCR = 50;
	/**
	 * Calls readAll repeatedly, without sleeping, until the delay has passed, discarding what
	 * arrives; IOExceptions are ignored.
	 */
	public  void dBT_flush_receive(int delayFlushReceiveQueue)
	{
		Log.d(TAG, "VitaBtClientClearBuffer");
		
		long dTime = System.currentTimeMillis();
	
		// loop until timeout
		while ((delayFlushReceiveQueue+dTime) > System.currentTimeMillis())
		{
	        try
			{			
				connector.readAll();
			} catch (IOException e)
			{
				; // ignore
			} 
		}
	}
	
	/**
	 * A mutable holder, so bESII_BTMemoryCheck can hand back the chosen command alongside its
	 * boolean result.
	 */
	private class Command
	{
		public byte CMD;

	}

}

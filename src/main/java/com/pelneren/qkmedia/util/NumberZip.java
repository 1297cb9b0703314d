/*
 * Packs a long into 1 to 9 bytes with a length prefix and reads it back. numberZip picks the
 * shortest form that holds the value: the leading 1-bits of the first byte give the count of extra
 * bytes, and the remaining value bits follow high byte first. numberUnzip decodes the first byte
 * to learn how many bytes follow. It returns both the value and the position after it, so calls
 * can be chained over one buffer. test writes four numbers back to back and reads them back in the
 * same order.
 */
package com.pelneren.qkmedia.util;

public class NumberZip {

	
	/**
	 * @brief 数字压缩 以节省数据空间;
	 * @param data_buff 压缩后的数据存处地址
	 * @param data_pos 上次压缩结束位置, 本次压缩将在此位置开始. 调用时应注意buffer大小和数据规模.超出buffer大小属程序错误,将导致不可控的后果.
	 * @param data_number 要压缩的数据
	 * @return 本次写入的字节数
	 * 数据压缩策略:
	 * 首字节是解压缩的指示信息.它与后续字节的构成如下表:
	 *  (0)[0:7]	
	 *  (10)[0:5] [8:f]
	 *  (110)[0:4] [8:f] [8:f]
	 *  (1110)[0:3] [8:f] [8:f] [8:f]
	 *  (11110)[0:2] [8:f] [8:f] [8:f] [8:f]
	 *  (111110)[0:1] [8:f] [8:f] [8:f] [8:f] [8:f]
	 *  (1111110)[0:0] [8:f] [8:f] [8:f] [8:f] [8:f] [8:f]
	 *  (1111111 0)[8:f] [8:f] [8:f] [8:f] [8:f] [8:f] [8:f]
	 *  (1111111 1)[8:f] [8:f] [8:f] [8:f] [8:f] [8:f] [8:f] [8:f]
	 *  
	 *            
	 */
	public static int numberZip(byte[] data_buff, int data_pos, long data_number) {
		{
			// The caller must leave up to 9 free bytes from data_pos, because writing past the
			// array end throws ArrayIndexOutOfBoundsException. data_pos is a local copy, so the
			// caller advances its own position by the returned count.
			if( (data_number & (~ 0x7f) ) == 0){
				// 7 bits (0..127): the value is its own header, with the top bit 0; e.g. 56 is
				// written as 0x38. Any negative value fails every mask test because its high bits
				// are set, and ends in the 9-byte form.
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 1;
			}
			else if( (data_number & (~ 0x3f_ff) ) == 0){
				// 14 bits: header 10 plus the top 6 value bits, then the low byte; e.g. 130 gives
				// 0x80 0x82, and 8561 (0x2171) gives 0xA1 0x71.
				data_buff[data_pos++]  = (byte) (0x80 | ( data_number >> 8) );
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 2;
			}else if( (data_number & (~0x1f_ff_ff) ) == 0){
				data_buff[data_pos++]  = (byte) (0xc0 | ( data_number >> 16) );
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 3;
			}else if( (data_number & (~0xf_ff_ff_ff )) == 0){
				// (byte)0xe0 sign-extends when widened to long for the OR, but the outer (byte)
				// cast keeps only the low 8 bits, so the header is 1110 plus the value's top 4
				// bits.
				data_buff[data_pos++]  = (byte) ( (byte)0xe0 | ( data_number >> 24) );
				data_buff[data_pos++] = (byte) ( (data_number >> 16) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 4;
			}else if( (data_number & (~0x7_ff_ff_ff_ffL )) == 0){
				
				// 35 bits; e.g. 4000000000 (0xEE6B2800) exceeds 28 bits, so it is written as 0xF0
				// 0xEE 0x6B 0x28 0x00.
				data_buff[data_pos++]  = (byte) ( (byte)0xf0 | ( data_number >> 32) );
				data_buff[data_pos++] = (byte) ( (data_number >> 24) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 16) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 5;
			}else if( (data_number & (~0x3_ff_ff_ff_ff_ffL )) == 0){
				data_buff[data_pos++]  = (byte) ( (byte)0xf8 | ( data_number >> 40) );
				data_buff[data_pos++] = (byte) ( (data_number >> 32) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 24) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 16) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 6;
			}else if( (data_number & (~0x1_ff_ff_ff_ff_ff_ffL )) == 0){
				data_buff[data_pos++]  = (byte) ( (byte)0xfc | ( data_number >> 48) );
				data_buff[data_pos++] = (byte) ( (data_number >> 40) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 32) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 24) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 16) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);					
				return 7;
			}else if( (data_number & (~0xff_ff_ff_ff_ff_ff_ffL )) == 0){
				// 56 bits: the header is always exactly 0xfe, because data_number >> 56 is zero in
				// this branch; seven value bytes follow.
				data_buff[data_pos++]  = (byte) ( (byte)0xfe | ( data_number >> 56) );
				data_buff[data_pos++] = (byte) ( (data_number >> 48) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 40) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 32) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 24) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 16) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);
				return 8;
			}else {
				// Anything wider, including every negative value, gets the fixed 0xff header and
				// all eight bytes of the long.
				data_buff[data_pos++]  = (byte) 0xff;
				data_buff[data_pos++] = (byte) ( (data_number >> 56) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 48) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 40) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 32) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 24) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 16) & 0xFF);
				data_buff[data_pos++] = (byte) ( (data_number >> 8) & 0xFF);
				data_buff[data_pos++] = (byte) (data_number & 0xFF);					
				return 9;
			}
		}

	};

	
	
	/**
	 * @brief 数字解压缩. 原理见压缩程序数字压缩.
	 * @param data_buff 从这里读取数据
	 * @param data_pos 数据解读位置.
	 * @return 
	 * return[0] -- 解压缩完成后的数据处理位置, 以方便下一次调用
	 * return[1] -- 本次读到的数字
	 */
	public static long[] numberUnzip(byte[] data_buff, int data_pos ) {
		long[] app =  new long[2];
		long number = 0;
		
		// Masking with 0xff turns the signed byte into 0..255 so the shift tests see the raw bit
		// pattern. Every header value 0..255 matches exactly one branch below, each branch
		// requiring one more leading 1-bit.
		int header = 0xff & data_buff[data_pos++]; 
		
		if((header & 0x80) == 0){
			number = header;
		}else if(header >> 6 == 2){
			
			// Header 10xxxxxx: the low 6 bits are the high part; e.g. 0xA1 0x71 gives (0x21 << 8)
			// | 0x71 = 8561.
			number = 0x3f & header;
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
				
		}else if(header >> 5 == 6){
			number = 0x1f & header;
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}else if(header >> 4 == 14){
			number = 0x0f & header;
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}else if(header >> 3 == 30){
			number = 0x07 & header;
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}else if(header >> 2 == 62){
			number = 3 & header;
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}else if(header >> 1 == 126){
			number = 1 & header;
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}else if(header == 0xfe){
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}else if(header == 0xff){
			// Eight full bytes fill the 64-bit long, so a high byte of 0x80 or more sets the sign
			// bit, which brings back negative values written by numberZip's last branch.
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
			number <<= 8;
			number |= 0xff & data_buff[data_pos++];
		}
		
		// The returned position lets the next call start right after this number, as test does
		// when chaining pop1 to pop4.
		app[0] = data_pos;
		app[1] = number;
		return app;
	}
	
	
	public static void test(){
		byte[] buff = new byte[512];
		int push_pos = 0;
		// Writes 56, 130, 8561 and 4000000000 back to back; they take 1, 2, 2 and 5 bytes, so
		// push_pos ends at 10.
		push_pos += numberZip(buff,push_pos,56);
		push_pos += numberZip(buff,push_pos,130);
		push_pos += numberZip(buff,push_pos,8561);
		push_pos += numberZip(buff,push_pos, 4000_000_000L);
		System.out.println("push_pos = " + push_pos);
		
		for (int i = 0; i < push_pos; i++) {
			
			System.out.println( String.format("buff[%d]=0x%X; \n",i,buff[i]) );
			
		}
		// Each read starts at the position returned by the previous one.
		long[] pop1 = numberUnzip(buff,0);
		long[] pop2 = numberUnzip(buff,(int) pop1[0]);
		long[] pop3 = numberUnzip(buff,(int) pop2[0]);
		long[] pop4 = numberUnzip(buff,(int) pop3[0]);
		int pop_pos = (int) pop4[0];
		System.out.println(String.format("pop_pos = %d\n", pop_pos ));		
		System.out.println(String.format("pop_data1 = %d; pop_data2 = %d; pop_data3 = %d; pop_data3 = %s"
				,pop1[1], pop2[1],pop3[1],Long.toString(pop4[1]) ));
		
		
	}
	
	
}

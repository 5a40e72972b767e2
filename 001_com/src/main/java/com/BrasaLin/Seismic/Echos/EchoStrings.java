package com.BrasaLin.Seismic.Echos;

import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.List;

public class EchoStrings
{
	public static final String echoConstantA;
	public static final String echoConstantB;
	public static final String echoConstantC;
	public static final String echoConstantD;
	public static final String echoConstantE;
	public static final String echoConstantF;
	public static final String echoConstantG;
	public static final String echoConstantH;
	public static final String echoConstantI;
	public static final String echoConstantJ;
	public static final String echoConstantK;
	public static final String echoConstantL;
	public static final String echoConstantM;
	public static final String echoConstantN;
	public static final String echoConstantO;
	public static final String echoConstantP;
	public static final String echoConstantQ;
	public static final String echoConstantR;
	public static final String echoConstantS;
	public static final String echoConstantT;
	public static final String echoConstantU;
	public static final String echoConstantV;
	public static final String echoConstantW;
	public static final String echoConstantX;

	public EchoStrings()
	{
	}

	/**
	 * Adds a new header field to the entry list
	 * 
	 * @param name1
	 *            The name of the field
	 * @param datatype
	 *            DataType of the field
	 * @param unit_of_measure
	 *            Unit of measure of the field
	 * @param description
	 *            The description of the field
	 */
	static void addEntry(String name1, String datatype, String unit_of_measure,
			String description)
	{
		HeaderField f = new HeaderField(name1, datatype, unit_of_measure,
				description);
		entries.add(f);
	}

	/**
	 * Looks up the entry with the given name and returns its unit of measure
	 * 
	 * @param name
	 *            The name of the entry
	 * @return the unit of measure of the matching entry, or an empty String if
	 *         no entry matches
	 */
	public static String findValue(String name)
	{
		int[] flags = EchoFlags.getFlags();
		List<HeaderField> entries = EchoStrings.getEntries();
		int index = 0;
		String Value;
		while(index < entries.size())
		{
			HeaderField f = entries.get(index);
			Value = f.name;
			if(flags == null)
				return Value;
			if(Value.equals(name))
				return f.unit;
			index++;
			if(flags == null)
				break;
		}
		Value = "";
		return Value;
	}

	/**
	 * Method used to return a list of the keys taken from the string Array that
	 * includes decrypted strings
	 * 
	 * @return decrypted key strings list
	 */
	public static List<String> getKeys()
	{
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(stringTable[10]);
		keys.add(stringTable[187]);
		keys.add(stringTable[26]);
		keys.add(stringTable[67]);
		keys.add(stringTable[499]);
		keys.add(stringTable[420]);
		keys.add(stringTable[140]);
		keys.add(stringTable[186]);
		keys.add(stringTable[519]);
		EchoFlags.getFlags();
		keys.add(stringTable[456]);
		keys.add(stringTable[311]);
		keys.add(stringTable[417]);
		keys.add(stringTable[228]);
		if(RefractionContext.getState() == 0)
			EchoFlags.setFlags(new int[5]);
		return keys;
	}

	/**
	 * Method used to return a list of the entries taken from the string Array
	 * that includes decrypted strings; the list is filled on first use
	 * 
	 * @return decrypted entry strings list
	 */
	public static List<HeaderField> getEntries()
	{
		if(entries.isEmpty())
		{
			addEntry(stringTable[379], stringTable[526], stringTable[121],
					stringTable[438]);
			addEntry(stringTable[95], stringTable[108], stringTable[415],
					stringTable[340]);
			addEntry(stringTable[426], stringTable[108], stringTable[415],
					stringTable[247]);
			addEntry(stringTable[64], stringTable[445], stringTable[40],
					stringTable[294]);
			addEntry(stringTable[431], stringTable[399], stringTable[6],
					stringTable[55]);
			addEntry(stringTable[105], stringTable[108], stringTable[313],
					stringTable[408]);
			addEntry(stringTable[303], stringTable[399], stringTable[287],
					stringTable[31]);
			addEntry(stringTable[48], stringTable[108], stringTable[531],
					stringTable[241]);
			addEntry(stringTable[538], stringTable[399], stringTable[224],
					stringTable[450]);
			addEntry(stringTable[192], stringTable[399], stringTable[265],
					stringTable[492]);
			addEntry(stringTable[397], stringTable[357], stringTable[201],
					stringTable[475]);
			addEntry(stringTable[335], stringTable[399], stringTable[201],
					stringTable[37]);
			addEntry(stringTable[53], stringTable[370], stringTable[201],
					stringTable[80]);
			addEntry(stringTable[101], stringTable[108], stringTable[201],
					stringTable[447]);
			addEntry(stringTable[35], stringTable[108], stringTable[189],
					stringTable[268]);
			addEntry(stringTable[416], stringTable[108], stringTable[170],
					stringTable[209]);
			addEntry(stringTable[230], stringTable[399], stringTable[173],
					stringTable[402]);
			addEntry(stringTable[58], stringTable[399], stringTable[244],
					stringTable[63]);
			addEntry(stringTable[293], stringTable[108], stringTable[39],
					stringTable[452]);
			addEntry(stringTable[280], stringTable[108], stringTable[39],
					stringTable[477]);
			addEntry(stringTable[539], stringTable[108], stringTable[39],
					stringTable[11]);
			addEntry(stringTable[518], stringTable[108], stringTable[489],
					stringTable[92]);
			addEntry(stringTable[30], stringTable[399], stringTable[16],
					stringTable[8]);
			addEntry(stringTable[102], stringTable[108], stringTable[201],
					stringTable[509]);
			addEntry(stringTable[371], stringTable[399], stringTable[435],
					stringTable[90]);
			addEntry(stringTable[65], stringTable[370], stringTable[328],
					stringTable[363]);
			addEntry(stringTable[467], stringTable[399], stringTable[328],
					stringTable[24]);
			addEntry(stringTable[240], stringTable[370], stringTable[328],
					stringTable[175]);
			addEntry(stringTable[136], stringTable[108], stringTable[201],
					stringTable[243]);
			addEntry(stringTable[338], stringTable[108], stringTable[443],
					stringTable[165]);
			addEntry(stringTable[134], stringTable[108], stringTable[364],
					stringTable[263]);
			addEntry(stringTable[98], stringTable[108], stringTable[306],
					stringTable[14]);
			addEntry(stringTable[476], stringTable[399], stringTable[225],
					stringTable[439]);
			addEntry(stringTable[468], stringTable[108], stringTable[374],
					stringTable[502]);
			addEntry(stringTable[396], stringTable[399], stringTable[212],
					stringTable[517]);
			addEntry(stringTable[86], stringTable[108], stringTable[43],
					stringTable[199]);
			addEntry(stringTable[529], stringTable[399], stringTable[413],
					stringTable[488]);
			addEntry(stringTable[319], stringTable[399], stringTable[9],
					stringTable[38]);
			addEntry(stringTable[429], stringTable[399], stringTable[201],
					stringTable[23]);
			addEntry(stringTable[380], stringTable[399], stringTable[201],
					stringTable[205]);
			addEntry(stringTable[286], stringTable[108], stringTable[497],
					stringTable[432]);
			addEntry(stringTable[19], stringTable[108], stringTable[12],
					stringTable[393]);
			addEntry(stringTable[5], stringTable[108], stringTable[384],
					stringTable[485]);
			addEntry(stringTable[190], stringTable[399], stringTable[270],
					stringTable[7]);
			addEntry(stringTable[414], stringTable[108], stringTable[312],
					stringTable[83]);
			addEntry(stringTable[390], stringTable[399], stringTable[236],
					stringTable[56]);
			addEntry(stringTable[362], stringTable[108], stringTable[271],
					stringTable[342]);
			addEntry(stringTable[494], stringTable[399], stringTable[201],
					stringTable[448]);
			addEntry(stringTable[46], stringTable[108], stringTable[167],
					stringTable[347]);
			addEntry(stringTable[372], stringTable[399], stringTable[216],
					stringTable[478]);
			addEntry(stringTable[516], stringTable[108], stringTable[61],
					stringTable[22]);
			addEntry(stringTable[163], stringTable[399], stringTable[260],
					stringTable[234]);
			addEntry(stringTable[524], stringTable[399], stringTable[326],
					stringTable[324]);
			addEntry(stringTable[124], stringTable[108], stringTable[384],
					stringTable[369]);
			addEntry(stringTable[514], stringTable[108], stringTable[203],
					stringTable[272]);
			addEntry(stringTable[145], stringTable[108], stringTable[481],
					stringTable[96]);
			addEntry(stringTable[149], stringTable[108], stringTable[359],
					stringTable[387]);
			addEntry(stringTable[391], stringTable[108], stringTable[528],
					stringTable[458]);
			addEntry(stringTable[349], stringTable[108], stringTable[93],
					stringTable[59]);
			addEntry(stringTable[253], stringTable[108], stringTable[343],
					stringTable[223]);
			addEntry(stringTable[388], stringTable[399], stringTable[384],
					stringTable[300]);
			addEntry(stringTable[143], stringTable[108], stringTable[525],
					stringTable[378]);
			addEntry(stringTable[281], stringTable[108], stringTable[201],
					stringTable[158]);
			addEntry(stringTable[331], stringTable[108], stringTable[329],
					stringTable[222]);
			addEntry(stringTable[151], stringTable[108], stringTable[201],
					stringTable[473]);
			addEntry(stringTable[181], stringTable[108], stringTable[156],
					stringTable[316]);
			addEntry(stringTable[237], stringTable[108], stringTable[57],
					stringTable[274]);
			addEntry(stringTable[463], stringTable[108], stringTable[176],
					stringTable[530]);
			addEntry(stringTable[437], stringTable[108], stringTable[410],
					stringTable[269]);
			addEntry(stringTable[2], stringTable[108], stringTable[33],
					stringTable[132]);
			addEntry(stringTable[451], stringTable[108], stringTable[33],
					stringTable[99]);
			addEntry(stringTable[375], stringTable[108], stringTable[231],
					stringTable[446]);
			addEntry(stringTable[334], stringTable[108], stringTable[520],
					stringTable[318]);
			addEntry(stringTable[482], stringTable[108], stringTable[103],
					stringTable[104]);
			addEntry(stringTable[122], stringTable[399], stringTable[3],
					stringTable[82]);
			addEntry(stringTable[17], stringTable[108], stringTable[141],
					stringTable[442]);
			addEntry(stringTable[152], stringTable[399], stringTable[182],
					stringTable[495]);
			addEntry(stringTable[409], stringTable[108], stringTable[226],
					stringTable[336]);
			addEntry(stringTable[411], stringTable[399], stringTable[36],
					stringTable[28]);
			addEntry(stringTable[302], stringTable[399], stringTable[191],
					stringTable[301]);
			addEntry(stringTable[171], stringTable[399], stringTable[89],
					stringTable[154]);
			addEntry(stringTable[41], stringTable[108], stringTable[201],
					stringTable[304]);
			addEntry(stringTable[117], stringTable[399], stringTable[201],
					stringTable[128]);
			addEntry(stringTable[1], stringTable[399], stringTable[148],
					stringTable[130]);
			addEntry(stringTable[444], stringTable[108], stringTable[480],
					stringTable[284]);
			addEntry(stringTable[307], stringTable[399], stringTable[166],
					stringTable[427]);
			addEntry(stringTable[70], stringTable[108], stringTable[126],
					stringTable[217]);
			addEntry(stringTable[505], stringTable[108], stringTable[0],
					stringTable[365]);
			addEntry(stringTable[262], stringTable[108], stringTable[464],
					stringTable[360]);
			addEntry(stringTable[131], stringTable[108], stringTable[36],
					stringTable[235]);
			addEntry(stringTable[114], stringTable[108], stringTable[236],
					stringTable[259]);
			addEntry(stringTable[484], stringTable[108], stringTable[36],
					stringTable[214]);
			addEntry(stringTable[261], stringTable[108], stringTable[540],
					stringTable[493]);
			addEntry(stringTable[288], stringTable[108], stringTable[382],
					stringTable[256]);
			addEntry(stringTable[354], stringTable[108], stringTable[291],
					stringTable[34]);
			addEntry(stringTable[135], stringTable[108], stringTable[226],
					stringTable[381]);
			addEntry(stringTable[352], stringTable[108], stringTable[469],
					stringTable[404]);
			addEntry(stringTable[421], stringTable[108], stringTable[226],
					stringTable[91]);
			addEntry(stringTable[232], stringTable[108], stringTable[36],
					stringTable[233]);
			addEntry(stringTable[73], stringTable[108], stringTable[441],
					stringTable[29]);
			addEntry(stringTable[461], stringTable[108], stringTable[436],
					stringTable[155]);
			addEntry(stringTable[172], stringTable[108], stringTable[464],
					stringTable[337]);
			addEntry(stringTable[50], stringTable[108], stringTable[464],
					stringTable[361]);
			addEntry(stringTable[537], stringTable[108], stringTable[220],
					stringTable[282]);
			addEntry(stringTable[515], stringTable[108], stringTable[522],
					stringTable[137]);
			addEntry(stringTable[123], stringTable[108], stringTable[221],
					stringTable[383]);
			addEntry(stringTable[290], stringTable[108], stringTable[373],
					stringTable[394]);
			addEntry(stringTable[107], stringTable[108], stringTable[460],
					stringTable[358]);
			addEntry(stringTable[75], stringTable[108], stringTable[459],
					stringTable[127]);
			addEntry(stringTable[178], stringTable[108], stringTable[79],
					stringTable[501]);
			addEntry(stringTable[62], stringTable[399], stringTable[109],
					stringTable[47]);
			addEntry(stringTable[398], stringTable[399], stringTable[348],
					stringTable[68]);
			addEntry(stringTable[85], stringTable[108], stringTable[81],
					stringTable[506]);
			addEntry(stringTable[202], stringTable[108], stringTable[464],
					stringTable[275]);
			addEntry(stringTable[296], stringTable[108], stringTable[464],
					stringTable[254]);
			addEntry(stringTable[453], stringTable[399], stringTable[113],
					stringTable[297]);
			addEntry(stringTable[346], stringTable[108], stringTable[395],
					stringTable[71]);
			addEntry(stringTable[195], stringTable[108], stringTable[39],
					stringTable[112]);
			addEntry(stringTable[327], stringTable[399], stringTable[193],
					stringTable[180]);
			addEntry(stringTable[285], stringTable[399], stringTable[201],
					stringTable[51]);
			addEntry(stringTable[536], stringTable[108], stringTable[201],
					stringTable[389]);
			addEntry(stringTable[32], stringTable[108], stringTable[201],
					stringTable[249]);
			addEntry(stringTable[423], stringTable[108], stringTable[201],
					stringTable[466]);
			addEntry(stringTable[332], stringTable[399], stringTable[455],
					stringTable[169]);
			addEntry(stringTable[227], stringTable[108], stringTable[368],
					stringTable[366]);
			addEntry(stringTable[503], stringTable[108], stringTable[201],
					stringTable[344]);
			addEntry(stringTable[255], stringTable[108], stringTable[384],
					stringTable[498]);
			addEntry(stringTable[20], stringTable[108], stringTable[201],
					stringTable[211]);
			addEntry(stringTable[133], stringTable[399], stringTable[201],
					stringTable[465]);
			addEntry(stringTable[433], stringTable[370], stringTable[201],
					stringTable[129]);
			addEntry(stringTable[84], stringTable[399], stringTable[201],
					stringTable[314]);
			addEntry(stringTable[406], stringTable[370], stringTable[201],
					stringTable[206]);
			addEntry(stringTable[76], stringTable[399], stringTable[407],
					stringTable[54]);
			addEntry(stringTable[534], stringTable[108], stringTable[21],
					stringTable[94]);
			addEntry(stringTable[403], stringTable[108], stringTable[201],
					stringTable[470]);
			addEntry(stringTable[164], stringTable[108], stringTable[201],
					stringTable[276]);
			addEntry(stringTable[440], stringTable[399], stringTable[464],
					stringTable[535]);
			addEntry(stringTable[273], stringTable[399], stringTable[201],
					stringTable[250]);
			addEntry(stringTable[25], stringTable[399], stringTable[201],
					stringTable[392]);
			addEntry(stringTable[283], stringTable[399], stringTable[245],
					stringTable[144]);
			addEntry(stringTable[422], stringTable[399], stringTable[113],
					stringTable[351]);
			addEntry(stringTable[322], stringTable[399], stringTable[111],
					stringTable[72]);
			addEntry(stringTable[527], stringTable[399], stringTable[278],
					stringTable[418]);
			addEntry(stringTable[367], stringTable[108], stringTable[384],
					stringTable[355]);
			addEntry(stringTable[110], stringTable[108], stringTable[500],
					stringTable[305]);
			addEntry(stringTable[434], stringTable[399], stringTable[201],
					stringTable[325]);
			addEntry(stringTable[139], stringTable[108], stringTable[317],
					stringTable[198]);
			addEntry(stringTable[115], stringTable[108], stringTable[483],
					stringTable[27]);
			addEntry(stringTable[457], stringTable[108], stringTable[201],
					stringTable[118]);
			addEntry(stringTable[257], stringTable[108], stringTable[201],
					stringTable[246]);
			addEntry(stringTable[405], stringTable[399], stringTable[109],
					stringTable[174]);
			addEntry(stringTable[267], stringTable[108], stringTable[201],
					stringTable[204]);
			addEntry(stringTable[120], stringTable[399], stringTable[309],
					stringTable[277]);
			addEntry(stringTable[251], stringTable[370], stringTable[400],
					stringTable[207]);
			addEntry(stringTable[385], stringTable[399], stringTable[400],
					stringTable[496]);
			addEntry(stringTable[289], stringTable[370], stringTable[13],
					stringTable[295]);
			addEntry(stringTable[179], stringTable[399], stringTable[201],
					stringTable[308]);
			addEntry(stringTable[196], stringTable[108], stringTable[201],
					stringTable[430]);
			addEntry(stringTable[401], stringTable[108], stringTable[201],
					stringTable[119]);
			addEntry(stringTable[376], stringTable[108], stringTable[424],
					stringTable[138]);
			addEntry(stringTable[330], stringTable[399], stringTable[384],
					stringTable[15]);
			addEntry(stringTable[218], stringTable[108], stringTable[201],
					stringTable[479]);
			addEntry(stringTable[341], stringTable[108], stringTable[44],
					stringTable[200]);
			addEntry(stringTable[188], stringTable[108], stringTable[310],
					stringTable[49]);
			addEntry(stringTable[125], stringTable[399], stringTable[142],
					stringTable[507]);
			addEntry(stringTable[339], stringTable[108], stringTable[264],
					stringTable[238]);
			addEntry(stringTable[153], stringTable[108], stringTable[464],
					stringTable[377]);
			addEntry(stringTable[279], stringTable[108], stringTable[77],
					stringTable[162]);
			addEntry(stringTable[219], stringTable[399], stringTable[201],
					stringTable[532]);
			addEntry(stringTable[521], stringTable[399], stringTable[201],
					stringTable[298]);
			addEntry(stringTable[512], stringTable[108], stringTable[87],
					stringTable[315]);
			addEntry(stringTable[183], stringTable[108], stringTable[425],
					stringTable[386]);
			addEntry(stringTable[510], stringTable[108], stringTable[384],
					stringTable[42]);
			addEntry(stringTable[197], stringTable[108], stringTable[106],
					stringTable[161]);
			addEntry(stringTable[52], stringTable[108], stringTable[39],
					stringTable[320]);
			addEntry(stringTable[100], stringTable[108], stringTable[69],
					stringTable[462]);
			addEntry(stringTable[74], stringTable[399], stringTable[18],
					stringTable[412]);
			addEntry(stringTable[490], stringTable[108], stringTable[533],
					stringTable[353]);
			addEntry(stringTable[252], stringTable[108], stringTable[248],
					stringTable[471]);
			addEntry(stringTable[146], stringTable[399], stringTable[292],
					stringTable[160]);
			addEntry(stringTable[513], stringTable[108], stringTable[69],
					stringTable[321]);
			addEntry(stringTable[258], stringTable[108], stringTable[157],
					stringTable[486]);
			addEntry(stringTable[213], stringTable[108], stringTable[78],
					stringTable[66]);
			addEntry(stringTable[150], stringTable[108], stringTable[449],
					stringTable[504]);
			addEntry(stringTable[491], stringTable[108], stringTable[449],
					stringTable[210]);
			addEntry(stringTable[147], stringTable[108], stringTable[236],
					stringTable[345]);
			addEntry(stringTable[511], stringTable[108], stringTable[292],
					stringTable[523]);
			addEntry(stringTable[168], stringTable[108], stringTable[299],
					stringTable[184]);
			addEntry(stringTable[350], stringTable[108], stringTable[472],
					stringTable[508]);
			addEntry(stringTable[333], stringTable[108], stringTable[88],
					stringTable[356]);
			addEntry(stringTable[4], stringTable[108], stringTable[292],
					stringTable[60]);
			addEntry(stringTable[177], stringTable[108], stringTable[419],
					stringTable[185]);
			addEntry(stringTable[215], stringTable[108], stringTable[384],
					stringTable[229]);
			addEntry(stringTable[487], stringTable[108], stringTable[45],
					stringTable[266]);
		}
		return entries;
	}

	static List<HeaderField> entries = new ArrayList<HeaderField>();

	/**
	 * Decrypted string table, filled by the static initializer below from two
	 * encoded blocks.
	 */
	private static final String stringTable[] = new String[541];
	static
	{
		java.util.Arrays.fill(stringTable, "");
		int count = 0;
		String s = "";
		int len = s.length();
		char mc = '%';
		int x = -1;
		int key = 35;
		boolean lastBlock = false;
		while(len > 0)
		{
			++x;
			String s1 = s.substring(x, x + mc);
			char oc[] = s1.toCharArray();
			for(int step = 0; step < oc.length; ++step)
			{
				char t = oc[step];
				int y;
				switch(step % 7)
				{
					case 0:
						y = 73;
						break;

					case 1:
						y = 124;
						break;

					case 2:
						y = 80;
						break;

					case 3:
						y = 113;
						break;

					case 4:
						y = 82;
						break;

					case 5:
						y = 41;
						break;

					default:
						y = 51;
						break;
				}
				oc[step] = (char) (t ^ (key ^ y));
			}
			String z = new String(oc).intern();
			stringTable[count++] = z;
			if((x += mc) < len)
			{
				mc = s.charAt(x);
				continue;
			}
			if(lastBlock)
				break;
			// the second block is split into chunks the same way but uses another key
			s = "";
			len = s.length();
			mc = '\u0007';
			x = -1;
			key = 27;
			lastBlock = true;
		}
		echoConstantK = stringTable[474];
		echoConstantP = stringTable[433];
		echoConstantU = stringTable[454];
		echoConstantF = stringTable[116];
		echoConstantG = stringTable[257];
		echoConstantX = stringTable[208];
		echoConstantH = stringTable[457];
		echoConstantQ = stringTable[406];
		echoConstantT = stringTable[4];
		echoConstantA = stringTable[242];
		echoConstantL = stringTable[428];
		echoConstantM = stringTable[194];
		echoConstantC = stringTable[239];
		echoConstantE = stringTable[115];
		echoConstantN = stringTable[503];
		echoConstantO = stringTable[423];
		echoConstantV = stringTable[65];
		echoConstantI = stringTable[251];
		echoConstantD = stringTable[323];
		echoConstantS = stringTable[151];
		echoConstantW = stringTable[240];
		echoConstantB = stringTable[97];
		echoConstantR = stringTable[159];
		echoConstantJ = stringTable[289];
	}
}

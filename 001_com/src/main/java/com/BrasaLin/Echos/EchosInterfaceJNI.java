/*
 * Declares the Java half of a JNI bridge: static native entry points, grouped by name prefix, for
 * value arrays, a result record, study and survey metadata, lines, file records, trace files,
 * trace headers, gathers and seismic database attributes. Within a group, new_ returns a long,
 * delete_ takes that long back, and accessors take it first, usually beside the Java wrapper
 * object of the matching type. Three constructors take another group's long and wrapper, so a
 * trace file is built from a file record, and trace headers and gathers are built from a trace
 * file. The only Java state is a static int array set up during class initialization.
 */
package com.BrasaLin.Echos;

/**
 * Every member is static, so instances made through the implicit public constructor hold nothing.
 * The JVM binds each native method through a symbol built from the package, class and method name.
 * Renaming the package, the class or any native method therefore makes that call fail with
 * UnsatisfiedLinkError on first use. A parameter list has to stay in step with its native function
 * by hand, because binding by name does not compare signatures.
 */
public class EchosInterfaceJNI {
	/**
	 * One reference for the whole class, not one per instance. Any call to getHolder or setHolder
	 * first triggers class initialization, so no caller ever sees the default null. The first
	 * value a caller can observe is the length-1 array from the static block, unless setHolder has
	 * replaced it since.
	 */
	private static int[] holder;

	// Make sure the shared holder array exists once the class is loaded.
	static {
		// Goes through the getter, which returns the field as it stands. During first
		// initialization the field still holds its default null, so this branch runs exactly once
		// each time the class is loaded.
		if (getHolder() == null) {
			// A single int slot at index 0, which Java fills with 0 when the array is created.
			setHolder(new int[1]);
		}
	}
	
	/**
	 * Returns a long that delete_floatArray, floatArray_getitem and floatArray_setitem take as
	 * their first argument. The element count is an int, so at most Integer.MAX_VALUE elements can
	 * be requested from Java, and the count goes to native code without any check on the Java
	 * side.
	 */
	public final static native long new_floatArray(int jarg1);
	/**
	 * Takes the long alone, with no wrapper object beside it. Every delete_ call in this class has
	 * this one-long shape, unlike most accessors, which also take the wrapper.
	 */
	public final static native void delete_floatArray(long jarg1);
	/**
	 * The index and the value go straight to native code. Nothing in Java compares the index with
	 * the count given to new_floatArray. The long carries no type, so the Java signature would
	 * accept any long, even one returned by new_intArray.
	 */
	public final static native float floatArray_getitem(long jarg1, int jarg2);
	public final static native void floatArray_setitem(long jarg1, int jarg2, float jarg3);
	/**
	 * The same four-call shape as the float group, with int elements on getitem and setitem.
	 */
	public final static native long new_intArray(int jarg1);
	public final static native void delete_intArray(long jarg1);
	public final static native int intArray_getitem(long jarg1, int jarg2);
	public final static native void intArray_setitem(long jarg1, int jarg2, int jarg3);
	/**
	 * The same four-call shape again, with double elements. The three array groups differ only in
	 * the element type on getitem and setitem.
	 */
	public final static native long new_doubleArray(int jarg1);
	public final static native void delete_doubleArray(long jarg1);
	public final static native double doubleArray_getitem(long jarg1, int jarg2);
	public final static native void doubleArray_setitem(long jarg1, int jarg2, double jarg3);
	/**
	 * Result holds an int ErrorCode and a String ErrorMessage, reached through the four accessors
	 * below. Several later calls, including getEposUserList, newXtParadigmSurvey3D and
	 * AddUserDefHdrAttr, take a Result together with its long, so a Result made here can be passed
	 * into them.
	 */
	public final static native long new_Result();
	public final static native void delete_Result(long jarg1);
	/**
	 * From here on, most accessors take the long and then the wrapper object it belongs to. Under
	 * JNI, an object passed as an argument stays reachable until the native call returns, so the
	 * wrapper cannot be collected while the call runs.
	 */
	public final static native void Result_ErrorCode_set(long jarg1, Result jarg1_, int jarg2);
	public final static native int Result_ErrorCode_get(long jarg1, Result jarg1_);
	public final static native void Result_ErrorMessage_set(long jarg1, Result jarg1_, String jarg2);
	public final static native String Result_ErrorMessage_get(long jarg1, Result jarg1_);
	/**
	 * Exists, IsGeoDepth, IsEchos, IsProjectWithWellDB, IsReadable and IsMetadataModifiable all
	 * travel as int, while PrivateStudy further down is a boolean. Nothing here limits the int
	 * flags to 0 and 1.
	 */
	public final static native void XtStudyInfo_Exists_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_Exists_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_IsGeoDepth_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_IsGeoDepth_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_IsEchos_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_IsEchos_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_IsProjectWithWellDB_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_IsProjectWithWellDB_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * AppList is a single String rather than an XtStringList, so any splitting into separate
	 * entries is left to whoever reads it.
	 */
	public final static native void XtStudyInfo_AppList_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_AppList_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_IsReadable_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_IsReadable_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_IsMetadataModifiable_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_IsMetadataModifiable_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * Name, NaturalName and AlternateName are three independent String fields, each with its own
	 * setter and getter.
	 */
	public final static native void XtStudyInfo_Name_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_Name_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_NaturalName_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_NaturalName_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_AlternateName_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_AlternateName_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_EposCreator_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_EposCreator_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * The only boolean field of XtStudyInfo; its other flags use int.
	 */
	public final static native void XtStudyInfo_PrivateStudy_set(long jarg1, XtStudyInfo jarg1_, boolean jarg2);
	public final static native boolean XtStudyInfo_PrivateStudy_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_Owner_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_Owner_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_PrimaryUser_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_PrimaryUser_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * SurveyType and StudyType are plain ints, and no constants in this class give their values.
	 * XtParadigmSurveyInfo_GetSurveyType and XtParadigmSurvey_getSurveyType also return int.
	 */
	public final static native void XtStudyInfo_SurveyType_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_SurveyType_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_StudyType_set(long jarg1, XtStudyInfo jarg1_, int jarg2);
	public final static native int XtStudyInfo_StudyType_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * Host, StudyAtHost, StudyDir and StudyPath are separate Strings, and nothing on the Java side
	 * joins them into one location.
	 */
	public final static native void XtStudyInfo_Host_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_Host_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_StudyAtHost_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_StudyAtHost_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_StudyDir_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_StudyDir_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_StudyPath_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_StudyPath_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_Comment_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_Comment_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_UniqueID_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_UniqueID_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_WorkUnit_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_WorkUnit_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_Datastore_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_Datastore_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_DatastoreVersion_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_DatastoreVersion_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_CreateUser_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_CreateUser_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * Creation and modification dates are Strings, not numeric times, so the Java side does no
	 * parsing or time-zone handling. By contrast, XtParadigmFileRec_getCreationDate returns an
	 * int.
	 */
	public final static native void XtStudyInfo_CreateDate_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_CreateDate_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_ModifyUser_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_ModifyUser_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_ModifyDate_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_ModifyDate_get(long jarg1, XtStudyInfo jarg1_);
	public final static native void XtStudyInfo_GeologAppPath_set(long jarg1, XtStudyInfo jarg1_, String jarg2);
	public final static native String XtStudyInfo_GeologAppPath_get(long jarg1, XtStudyInfo jarg1_);
	/**
	 * Creation and deletion for XtStudyInfo come after its accessors. JNI binds each method by
	 * name, so the order of declarations has no effect.
	 */
	public final static native long new_XtStudyInfo();
	public final static native void delete_XtStudyInfo(long jarg1);
	/**
	 * size returns an int, and get returns each element as a bare long with no wrapper, so the
	 * caller has to build any Java object around that value. add takes the list's long and wrapper
	 * first and the element's long and wrapper second.
	 */
	public final static native long new_XtStudyInfoList();
	public final static native void delete_XtStudyInfoList(long jarg1);
	public final static native int XtStudyInfoList_size(long jarg1, XtStudyInfoList jarg1_);
	public final static native long XtStudyInfoList_get(long jarg1, XtStudyInfoList jarg1_, int jarg2);
	public final static native void XtStudyInfoList_add(long jarg1, XtStudyInfoList jarg1_, long jarg2, XtStudyInfo jarg2_);
	/**
	 * A second creator and deleter beside new_ and delete_. This creator takes no arguments, and
	 * its deleter takes both the long and the list wrapper, whereas delete_XtStudyInfoList takes
	 * the long alone.
	 */
	public final static native long XtStudyInfoList_newXtStudyInfoList();
	public final static native void XtStudyInfoList_deleteXtStudyInfoList(long jarg1, XtStudyInfoList jarg1_);
	/**
	 * XtStringList has the same size, get and add shape as the study-info list, but get returns a
	 * String directly and add takes a String, so no element handles are involved.
	 */
	public final static native long new_XtStringList();
	public final static native void delete_XtStringList(long jarg1);
	public final static native int XtStringList_size(long jarg1, XtStringList jarg1_);
	public final static native String XtStringList_get(long jarg1, XtStringList jarg1_, int jarg2);
	public final static native void XtStringList_add(long jarg1, XtStringList jarg1_, String jarg2);
	public final static native long XtStringList_newXtParadigmEnvironment();
	public final static native void XtStringList_deleteXtStringList(long jarg1, XtStudyInfoList jarg1_);
	/**
	 * Neither of these two calls takes a handle, so the current user set here is not tied to any
	 * object made by new_XtParadigmEposUser.
	 */
	public final static native void XtParadigmEposUser_setCurrentEposUser(String jarg1);
	public final static native String XtParadigmEposUser_getCurrentEposUser();
	/**
	 * Returns void, so anything this call produces can come back only through the XtStringList and
	 * Result passed in, and the caller must create both beforehand.
	 */
	public final static native void XtParadigmEposUser_getEposUserList(String jarg1, long jarg2, XtStringList jarg2_, long jarg3, Result jarg3_);
	public final static native long new_XtParadigmEposUser();
	public final static native void delete_XtParadigmEposUser(long jarg1);
	/**
	 * XtParadigmEnvironment has a plain new_ and delete_ pair, plus the initialize and
	 * getStudyInfoList calls below, which both return bare longs.
	 */
	public final static native long new_XtParadigmEnvironment();
	public final static native void delete_XtParadigmEnvironment(long jarg1);
	/**
	 * Takes the environment pair and an XtStringList pair, and returns a long that has no wrapper
	 * type.
	 */
	public final static native long XtParadigmEnvironment_initialize(long jarg1, XtParadigmEnvironment jarg1_, long jarg2, XtStringList jarg2_);
	public final static native long XtParadigmEnvironment_getStudyInfoList(long jarg1, XtParadigmEnvironment jarg1_);
	/**
	 * Another creator and deleter beside new_ and delete_, split the same way as for the
	 * study-info list: nothing goes in, and the deleter takes both the long and the wrapper.
	 */
	public final static native long XtParadigmEnvironment_newXtParadigmEnvironment();
	public final static native void XtParadigmEnvironment_deleteXtParadigmEnvironment(long jarg1, XtParadigmEnvironment jarg1_);
	public final static native long new_XtParadigmSurveyInfo();
	public final static native void delete_XtParadigmSurveyInfo(long jarg1);
	/**
	 * The second argument is a bare long with no wrapper type, so the Java signature accepts any
	 * long. setLine, setParadigmSurvey3D, setFileDescr and FileRec initialize below take a bare
	 * long in the same way.
	 */
	public final static native void XtParadigmSurveyInfo_setParadigmSurveyInfo(long jarg1, XtParadigmSurveyInfo jarg1_, long jarg2);
	public final static native int XtParadigmSurveyInfo_GetSurveyType(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native String XtParadigmSurveyInfo_GetSurveyUser(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native String XtParadigmSurveyInfo_GetSurveyArea(long jarg1, XtParadigmSurveyInfo jarg1_);
	/**
	 * GetSurveySRD, GetSurveyReplVel, GetSurveyRefOffset and GetSurveyAzimuth return float.
	 * GetFirstIC_X, GetFirstIC_Y and the two angle getters return double, so arithmetic that mixes
	 * the two groups widens the floats to double.
	 */
	public final static native float XtParadigmSurveyInfo_GetSurveySRD(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native float XtParadigmSurveyInfo_GetSurveyReplVel(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native float XtParadigmSurveyInfo_GetSurveyRefOffset(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native float XtParadigmSurveyInfo_GetSurveyAzimuth(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native int XtParadigmSurveyInfo_getActiveLineID(long jarg1, XtParadigmSurveyInfo jarg1_);
	/**
	 * Takes four bare longs and returns an int. Because the longs have no wrapper types, the Java
	 * signature cannot check what they refer to.
	 */
	public final static native int XtParadigmSurveyInfo_GetSurveyBoundingBox(long jarg1, XtParadigmSurveyInfo jarg1_, long jarg2, long jarg3, long jarg4, long jarg5);
	/**
	 * Takes two ints followed by three bare longs and returns an int. As with the bounding box,
	 * the longs are untyped.
	 */
	public final static native int XtParadigmSurveyInfo_GetSurveyRange(long jarg1, XtParadigmSurveyInfo jarg1_, int jarg2, int jarg3, long jarg4, long jarg5, long jarg6);
	/**
	 * Returns void while taking three bare longs, so any result can come back only through
	 * whatever those longs refer to.
	 */
	public final static native void XtParadigmSurveyInfo_GetCreationTime(long jarg1, XtParadigmSurveyInfo jarg1_, long jarg2, long jarg3, long jarg4);
	public final static native String XtParadigmSurveyInfo_GetModelVersion(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native String XtParadigmSurveyInfo_GetLinkedSurvey(long jarg1, XtParadigmSurveyInfo jarg1_);
	/**
	 * GetViewingConvention, GetRefLine and getActiveLineID return plain ints, and no constants in
	 * this class give their meaning.
	 */
	public final static native int XtParadigmSurveyInfo_GetViewingConvention(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native int XtParadigmSurveyInfo_GetRefLine(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native double XtParadigmSurveyInfo_GetFirstIC_X(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native double XtParadigmSurveyInfo_GetFirstIC_Y(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native double XtParadigmSurveyInfo_GetShotDirAngle(long jarg1, XtParadigmSurveyInfo jarg1_);
	public final static native double XtParadigmSurveyInfo_GetCrossDirAngle(long jarg1, XtParadigmSurveyInfo jarg1_);
	/**
	 * The only boolean getter on XtParadigmSurveyInfo.
	 */
	public final static native boolean XtParadigmSurveyInfo_has3DGeometry(long jarg1, XtParadigmSurveyInfo jarg1_);
	/**
	 * The id of XtLineInfo is a long. XtParadigmLine_getLineId returns int, while
	 * XtParadigmLine3D_getLineId returns long. Narrowing a long id to int in Java drops its high
	 * 32 bits: 4294967297 becomes 1.
	 */
	public final static native void XtLineInfo_id_set(long jarg1, XtLineInfo jarg1_, long jarg2);
	public final static native long XtLineInfo_id_get(long jarg1, XtLineInfo jarg1_);
	public final static native void XtLineInfo_Name_set(long jarg1, XtLineInfo jarg1_, String jarg2);
	public final static native String XtLineInfo_Name_get(long jarg1, XtLineInfo jarg1_);
	public final static native void XtLineInfo_ShortName_set(long jarg1, XtLineInfo jarg1_, String jarg2);
	public final static native String XtLineInfo_ShortName_get(long jarg1, XtLineInfo jarg1_);
	public final static native long new_XtLineInfo();
	public final static native void delete_XtLineInfo(long jarg1);
	/**
	 * XtParadigmLine takes a bare long through setLine. Its getters return an int id and two
	 * Strings, getLineName and getShortName.
	 */
	public final static native long new_XtParadigmLine();
	public final static native void delete_XtParadigmLine(long jarg1);
	public final static native void XtParadigmLine_setLine(long jarg1, XtParadigmLine jarg1_, long jarg2);
	public final static native int XtParadigmLine_getLineId(long jarg1, XtParadigmLine jarg1_);
	public final static native String XtParadigmLine_getLineName(long jarg1, XtParadigmLine jarg1_);
	public final static native String XtParadigmLine_getShortName(long jarg1, XtParadigmLine jarg1_);
	/**
	 * The only constructor in this class that takes a boolean; what the flag selects is left to
	 * native code.
	 */
	public final static native long new_XtParadigmLineList(boolean jarg1);
	public final static native void delete_XtParadigmLineList(long jarg1);
	public final static native int XtParadigmLineList_size(long jarg1, XtParadigmLineList jarg1_);
	public final static native long XtParadigmLineList_get(long jarg1, XtParadigmLineList jarg1_, int jarg2);
	/**
	 * add takes the list pair first and an XtParadigmLine pair second. get returns a bare long, as
	 * the other lists do.
	 */
	public final static native void XtParadigmLineList_add(long jarg1, XtParadigmLineList jarg1_, long jarg2, XtParadigmLine jarg2_);
	public final static native long new_XtParadigmLine3D();
	public final static native void delete_XtParadigmLine3D(long jarg1);
	public final static native void XtParadigmLine3D_setLine(long jarg1, XtParadigmLine3D jarg1_, long jarg2);
	/**
	 * Here getLineId returns long, not int as on XtParadigmLine, so code that handles both kinds
	 * of line needs the wider type.
	 */
	public final static native long XtParadigmLine3D_getLineId(long jarg1, XtParadigmLine3D jarg1_);
	public final static native String XtParadigmLine3D_getLineName(long jarg1, XtParadigmLine3D jarg1_);
	public final static native String XtParadigmLine3D_getCreateUser(long jarg1, XtParadigmLine3D jarg1_);
	/**
	 * These two convert between the same two widths as the line ids above, int to long and long to
	 * int. Despite the s_ prefix, both take the instance's long and wrapper.
	 */
	public final static native long XtParadigmLine3D_s_lineIdToDbId(long jarg1, XtParadigmLine3D jarg1_, int jarg2);
	public final static native int XtParadigmLine3D_s_dbIdTolineId(long jarg1, XtParadigmLine3D jarg1_, long jarg2);
	public final static native long new_XtParadigmSurvey3D();
	public final static native void delete_XtParadigmSurvey3D(long jarg1);
	/**
	 * Takes a bare long, in the same way as the other set calls that take a bare long.
	 */
	public final static native void XtParadigmSurvey3D_setParadigmSurvey3D(long jarg1, XtParadigmSurvey3D jarg1_, long jarg2);
	public final static native String XtParadigmSurvey3D_GetHost(long jarg1, XtParadigmSurvey3D jarg1_);
	public final static native String XtParadigmSurvey3D_GetPath(long jarg1, XtParadigmSurvey3D jarg1_);
	public final static native String XtParadigmSurvey3D_getAlternateName(long jarg1, XtParadigmSurvey3D jarg1_);
	/**
	 * ReadSurveyData, getLineList and getActiveLine3D all return bare longs, so none of them hands
	 * back a Java wrapper.
	 */
	public final static native long XtParadigmSurvey3D_ReadSurveyData(long jarg1, XtParadigmSurvey3D jarg1_);
	public final static native long XtParadigmSurvey3D_getLineList(long jarg1, XtParadigmSurvey3D jarg1_);
	public final static native long XtParadigmSurvey3D_getActiveLine3D(long jarg1, XtParadigmSurvey3D jarg1_);
	/**
	 * A factory that takes a String and a Result pair and returns a long, with no existing survey
	 * object needed. Its matching deleter, deleteXtParadigmSurvey3D, takes both the long and the
	 * wrapper.
	 */
	public final static native long XtParadigmSurvey3D_newXtParadigmSurvey3D(String jarg1, long jarg2, Result jarg2_);
	public final static native void XtParadigmSurvey3D_deleteXtParadigmSurvey3D(long jarg1, XtParadigmSurvey3D jarg1_);
	/**
	 * GetNumOfLines returns an int count, while getLineList above returns the list itself as a
	 * bare long.
	 */
	public final static native int XtParadigmSurvey3D_GetNumOfLines(long jarg1, XtParadigmSurvey3D jarg1_);
	public final static native long new_XtParadigmFileDescr();
	public final static native void delete_XtParadigmFileDescr(long jarg1);
	/**
	 * setFileDescr and getFileDescr move a bare long into and out of the wrapper's object.
	 * GetParameter and GetParameterName are both indexed by an int.
	 */
	public final static native void XtParadigmFileDescr_setFileDescr(long jarg1, XtParadigmFileDescr jarg1_, long jarg2);
	public final static native long XtParadigmFileDescr_getFileDescr(long jarg1, XtParadigmFileDescr jarg1_);
	public final static native int XtParadigmFileDescr_GetParameter(long jarg1, XtParadigmFileDescr jarg1_, int jarg2);
	public final static native String XtParadigmFileDescr_GetParameterName(long jarg1, XtParadigmFileDescr jarg1_, int jarg2);
	/**
	 * The DsIgAxisType and DsIprimaryKey getters take no index. They return an int value and a
	 * String name, the same int-and-name split as GetParameter and GetParameterName.
	 */
	public final static native int XtParadigmFileDescr_GetParameterDsIgAxisType(long jarg1, XtParadigmFileDescr jarg1_);
	public final static native String XtParadigmFileDescr_GetParameterNameDsIgAxisType(long jarg1, XtParadigmFileDescr jarg1_);
	public final static native int XtParadigmFileDescr_GetParameterDsIprimaryKey(long jarg1, XtParadigmFileDescr jarg1_);
	public final static native String XtParadigmFileDescr_GetParameterNameDsIprimaryKey(long jarg1, XtParadigmFileDescr jarg1_);
	public final static native long new_XtParadigmFileRec();
	public final static native void delete_XtParadigmFileRec(long jarg1);
	/**
	 * initialize takes a bare long. ReadFileDescr and GetFileDescr both return bare longs, and
	 * their signatures do not show whether the two refer to the same object.
	 */
	public final static native void XtParadigmFileRec_initialize(long jarg1, XtParadigmFileRec jarg1_, long jarg2);
	public final static native long XtParadigmFileRec_getFileRecord(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long XtParadigmFileRec_ReadFileDescr(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long XtParadigmFileRec_GetFileDescr(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_GetStoreStr(long jarg1, XtParadigmFileRec jarg1_);
	/**
	 * GetFileID, GetSize, GetSourceFileID, getInputFileID and getFormatVersion return long, while
	 * GetRecNo, GetTime, getCreationDate, GetLineID and GetRecordSize return int. Storing one of
	 * the long values in an int loses anything above 2147483647.
	 */
	public final static native long XtParadigmFileRec_GetFileID(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_GetLname(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_GetFileName(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_GetFullPath(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_GetRecNo(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long XtParadigmFileRec_GetSize(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_GetTime(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_getCreationDate(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_GetLineID(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_GetRecordSize(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_GetSurveyName(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_GetFileType(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_GetRecType(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_getRecClass(long jarg1, XtParadigmFileRec jarg1_);
	/**
	 * Takes two FileRec pairs, this record's and another's, and returns an int.
	 */
	public final static native int XtParadigmFileRec_CompareRec(long jarg1, XtParadigmFileRec jarg1_, long jarg2, XtParadigmFileRec jarg2_);
	/**
	 * IsPrefixed and IsEncoded return int, while isInMemory, isVirtual and isOptimizedForDisplay
	 * return boolean, so the two kinds of flag need different tests in Java.
	 */
	public final static native int XtParadigmFileRec_IsPrefixed(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_IsEncoded(long jarg1, XtParadigmFileRec jarg1_);
	public final static native boolean XtParadigmFileRec_isInMemory(long jarg1, XtParadigmFileRec jarg1_);
	public final static native boolean XtParadigmFileRec_isVirtual(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long XtParadigmFileRec_GetSourceFileID(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long XtParadigmFileRec_getInputFileID(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_getCreateUser(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_getEposUser(long jarg1, XtParadigmFileRec jarg1_);
	public final static native String XtParadigmFileRec_getComment(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long XtParadigmFileRec_getFormatVersion(long jarg1, XtParadigmFileRec jarg1_);
	public final static native int XtParadigmFileRec_getNumOfAxis(long jarg1, XtParadigmFileRec jarg1_);
	public final static native boolean XtParadigmFileRec_isOptimizedForDisplay(long jarg1, XtParadigmFileRec jarg1_);
	public final static native long new_XtParadigmFileRecList();
	public final static native void delete_XtParadigmFileRecList(long jarg1);
	/**
	 * initialize takes a bare long and an int. size and get follow the shape of the other lists,
	 * with get returning a bare long.
	 */
	public final static native void XtParadigmFileRecList_initialize(long jarg1, XtParadigmFileRecList jarg1_, long jarg2, int jarg3);
	public final static native int XtParadigmFileRecList_size(long jarg1, XtParadigmFileRecList jarg1_);
	public final static native long XtParadigmFileRecList_get(long jarg1, XtParadigmFileRecList jarg1_, int jarg2);
	/**
	 * XtParadigmFileGeometry has only a creator and a deleter here; no call in this class reads or
	 * writes it.
	 */
	public final static native long new_XtParadigmFileGeometry();
	public final static native void delete_XtParadigmFileGeometry(long jarg1);
	/**
	 * pKey is an int, while nTrace and traceOffset are longs.
	 */
	public final static native void XtPkey64_pKey_set(long jarg1, XtPkey64 jarg1_, int jarg2);
	public final static native int XtPkey64_pKey_get(long jarg1, XtPkey64 jarg1_);
	public final static native void XtPkey64_nTrace_set(long jarg1, XtPkey64 jarg1_, long jarg2);
	public final static native long XtPkey64_nTrace_get(long jarg1, XtPkey64 jarg1_);
	public final static native void XtPkey64_traceOffset_set(long jarg1, XtPkey64 jarg1_, long jarg2);
	public final static native long XtPkey64_traceOffset_get(long jarg1, XtPkey64 jarg1_);
	public final static native long new_XtPkey64();
	public final static native void delete_XtPkey64(long jarg1);
	/**
	 * HeaderName is a String and HeaderIndex, HeaderType and XtHeaderType are ints. HeaderType and
	 * XtHeaderType are kept apart, just as XtTraceHeader has separate getHeaderType and
	 * getXtHeaderType calls.
	 */
	public final static native void XtHeaderEntry_HeaderName_set(long jarg1, XtHeaderEntry jarg1_, String jarg2);
	public final static native String XtHeaderEntry_HeaderName_get(long jarg1, XtHeaderEntry jarg1_);
	public final static native void XtHeaderEntry_HeaderIndex_set(long jarg1, XtHeaderEntry jarg1_, int jarg2);
	public final static native int XtHeaderEntry_HeaderIndex_get(long jarg1, XtHeaderEntry jarg1_);
	public final static native void XtHeaderEntry_HeaderType_set(long jarg1, XtHeaderEntry jarg1_, int jarg2);
	public final static native int XtHeaderEntry_HeaderType_get(long jarg1, XtHeaderEntry jarg1_);
	public final static native void XtHeaderEntry_XtHeaderType_set(long jarg1, XtHeaderEntry jarg1_, int jarg2);
	public final static native int XtHeaderEntry_XtHeaderType_get(long jarg1, XtHeaderEntry jarg1_);
	public final static native long new_XtHeaderEntry();
	public final static native void delete_XtHeaderEntry(long jarg1);
	/**
	 * One of three constructors that take another object. A trace header is built from an
	 * XtParadigmTraceFile pair, so that trace file has to exist first.
	 */
	public final static native long new_XtTraceHeader(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native void delete_XtTraceHeader(long jarg1);
	/**
	 * The int argument selects a header. The same index goes to the four typed getters (int,
	 * float, double and long), to getHeaderName, and to the two type getters.
	 */
	public final static native int XtTraceHeader_getIntValue(long jarg1, XtTraceHeader jarg1_, int jarg2);
	public final static native float XtTraceHeader_getFloatValue(long jarg1, XtTraceHeader jarg1_, int jarg2);
	public final static native double XtTraceHeader_getDoubleValue(long jarg1, XtTraceHeader jarg1_, int jarg2);
	public final static native long XtTraceHeader_getLongValue(long jarg1, XtTraceHeader jarg1_, int jarg2);
	public final static native String XtTraceHeader_getHeaderName(long jarg1, XtTraceHeader jarg1_, int jarg2);
	public final static native int XtTraceHeader_getHeaderType(long jarg1, XtTraceHeader jarg1_, int jarg2);
	public final static native int XtTraceHeader_getXtHeaderType(long jarg1, XtTraceHeader jarg1_, int jarg2);
	/**
	 * getHeaderData returns a bare long. getNumHeaderWords and getNumHeaders are separate int
	 * counts.
	 */
	public final static native long XtTraceHeader_getHeaderData(long jarg1, XtTraceHeader jarg1_);
	public final static native int XtTraceHeader_getNumHeaderWords(long jarg1, XtTraceHeader jarg1_);
	public final static native int XtTraceHeader_getNumHeaders(long jarg1, XtTraceHeader jarg1_);
	/**
	 * A trace file is built from an XtParadigmFileRec pair. getFileRec and getTraceFile then
	 * return bare longs.
	 */
	public final static native long new_XtParadigmTraceFile(long jarg1, XtParadigmFileRec jarg1_);
	public final static native void delete_XtParadigmTraceFile(long jarg1);
	public final static native long XtParadigmTraceFile_getFileRec(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native long XtParadigmTraceFile_getTraceFile(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetLogicalName(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * getPkeyCount returns an int count, and getPkey takes an int index.
	 */
	public final static native int XtParadigmTraceFile_getPkeyCount(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_getPkey(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getPrimaryKeyType(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_getPrimaryKeyOrder(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Open and OpenUpdateHeaders return a boolean, Close returns nothing, and IsOpened returns an
	 * int, so the open state is read back in a different type from the one Open returns.
	 */
	public final static native boolean XtParadigmTraceFile_Open(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native boolean XtParadigmTraceFile_OpenUpdateHeaders(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native void XtParadigmTraceFile_Close(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Takes an int, two Strings and a Result pair, and returns a boolean in addition to the Result
	 * it is given.
	 */
	public final static native boolean XtParadigmTraceFile_AddUserDefHdrAttr(long jarg1, XtParadigmTraceFile jarg1_, int jarg2, String jarg3, String jarg4, long jarg5, Result jarg5_);
	public final static native int XtParadigmTraceFile_getShotStaticHeaderWordIndex(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_getRecStaticHeaderWordIndex(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Takes a bare long, two ints, an XtTraceHeader pair and another bare long, and returns an
	 * int. Apart from the trace file itself, the header is its only typed argument.
	 */
	public final static native int XtParadigmTraceFile_ReadTrace(long jarg1, XtParadigmTraceFile jarg1_, long jarg2, int jarg3, int jarg4, long jarg5, XtTraceHeader jarg5_, long jarg6);
	/**
	 * Takes three bare longs and four ints and no header object, and returns an int.
	 */
	public final static native int XtParadigmTraceFile_ReadTraces(long jarg1, XtParadigmTraceFile jarg1_, long jarg2, int jarg3, int jarg4, long jarg5, int jarg6, int jarg7, long jarg8);
	/**
	 * GetCmpNo maps two ints to an int. GetInlXlnNo takes an int and two bare longs.
	 */
	public final static native int XtParadigmTraceFile_GetCmpNo(long jarg1, XtParadigmTraceFile jarg1_, int jarg2, int jarg3);
	public final static native int XtParadigmTraceFile_GetInlXlnNo(long jarg1, XtParadigmTraceFile jarg1_, int jarg2, long jarg3, long jarg4);
	public final static native int XtParadigmTraceFile_GetMaxFold(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetTraceLen(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetHdrSize(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_getHdrFields(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * GetNextCMPno takes an int, getNextCMPnumber takes a bare long, and GetNextInlXlnNo takes two
	 * bare longs; all three return int.
	 */
	public final static native int XtParadigmTraceFile_GetNextCMPno(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getNextCMPnumber(long jarg1, XtParadigmTraceFile jarg1_, long jarg2);
	public final static native int XtParadigmTraceFile_GetNextInlXlnNo(long jarg1, XtParadigmTraceFile jarg1_, long jarg2, long jarg3);
	/**
	 * GetHdrIndex has two entries told apart by suffix, one taking an int and one taking a String.
	 * GetHdrType below is split the same way. getHdrFieldIndex also takes a String but is a
	 * separate call.
	 */
	public final static native int XtParadigmTraceFile_GetHdrIndex__SWIG_0(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_GetHdrIndex__SWIG_1(long jarg1, XtParadigmTraceFile jarg1_, String jarg2);
	public final static native int XtParadigmTraceFile_getHdrFieldIndex(long jarg1, XtParadigmTraceFile jarg1_, String jarg2);
	/**
	 * The axis header lookups each take an int and return an int index or type.
	 */
	public final static native int XtParadigmTraceFile_getAxisValueHdrIndex(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getAxisValueHdrFieldIndex(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getAxisNumHdrIndex(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getAxisNumHdrFieldIndex(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_GetHdrType__SWIG_0(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_GetHdrType__SWIG_1(long jarg1, XtParadigmTraceFile jarg1_, String jarg2);
	public final static native int XtParadigmTraceFile_GetXtType(long jarg1, XtParadigmTraceFile jarg1_, String jarg2);
	public final static native int XtParadigmTraceFile_getAxisValueHdrType(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getAxisNumHdrType(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native String XtParadigmTraceFile_getHdrName(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	public final static native int XtParadigmTraceFile_getHdrWords(long jarg1, XtParadigmTraceFile jarg1_, int jarg2);
	/**
	 * GetNumTraces returns a long here, while XtParadigmTfGather_getNumTraces returns an int.
	 */
	public final static native long XtParadigmTraceFile_GetNumTraces(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * IsMerge, mergeFileCount, GetPreferredDataPathIdx and getBufferOn all return int.
	 */
	public final static native int XtParadigmTraceFile_IsOpened(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_IsMerge(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_mergeFileCount(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetPreferredDataPathIdx(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_getBufferOn(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Read and access options go in as Strings and nothing comes back, so the Java side has no
	 * report of whether an option took effect.
	 */
	public final static native void XtParadigmTraceFile_setReadOption(long jarg1, XtParadigmTraceFile jarg1_, String jarg2);
	public final static native void XtParadigmTraceFile_setAccessOption(long jarg1, XtParadigmTraceFile jarg1_, String jarg2);
	/**
	 * Each axis range comes as three separate int calls, First, Num and Incr, for Y, X, Z, G,
	 * ValueAxis, Inline and Crossline. Reading every range therefore takes 21 native calls.
	 */
	public final static native int XtParadigmTraceFile_GetAxisNumRangeY_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeY_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeY_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeX_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeX_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeX_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeZ_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeZ_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeZ_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeG_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeG_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeG_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeValueAxis_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeValueAxis_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeValueAxis_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeInline_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeInline_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeInline_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeCrossline_First(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeCrossline_Num(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisNumRangeCrossline_Incr(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Per-axis sample counts are ints, in the same Y-first order as the ranges.
	 */
	public final static native int XtParadigmTraceFile_GetAxisY_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisX_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisZ_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisG_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisValueAxis_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisInline_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native int XtParadigmTraceFile_GetAxisCrossline_NumOfSamples(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Units are Strings and start with X, then Y, which differs from the Y-first order of the
	 * ranges and sample counts.
	 */
	public final static native String XtParadigmTraceFile_GetAxisUnitX(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisUnitY(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisUnitZ(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisUnitG(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisUnitValueAxis(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisUnitInline(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisUnitCrossline(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * Axis steps are floats, in the same X-first order as the units and names.
	 */
	public final static native float XtParadigmTraceFile_GetAxisValueStepX(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native float XtParadigmTraceFile_GetAxisValueStepY(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native float XtParadigmTraceFile_GetAxisValueStepZ(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native float XtParadigmTraceFile_GetAxisValueStepG(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native float XtParadigmTraceFile_GetAxisValueStepValueAxis(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native float XtParadigmTraceFile_GetAxisValueStepInline(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native float XtParadigmTraceFile_GetAxisValueStepCrossline(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * GetAxisOrder returns one String for the whole trace file, not one per axis.
	 */
	public final static native String XtParadigmTraceFile_GetAxisOrder(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameX(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameY(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameZ(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameG(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameValueAxis(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameInline(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native String XtParadigmTraceFile_GetAxisNameCrossline(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * The sample interval is a double. XtParadigmTfGather has a call with the same name and the
	 * same double return.
	 */
	public final static native double XtParadigmTraceFile_getSampleIntervalInMilliseconds(long jarg1, XtParadigmTraceFile jarg1_);
	/**
	 * A gather is built from an XtParadigmTraceFile pair, like XtTraceHeader, so the trace file
	 * has to be created first.
	 */
	public final static native long new_XtParadigmTfGather(long jarg1, XtParadigmTraceFile jarg1_);
	public final static native void delete_XtParadigmTfGather(long jarg1);
	/**
	 * ReadGather takes an int and returns an int. The typed header getters below each take two
	 * ints.
	 */
	public final static native int XtParadigmTfGather_ReadGather(long jarg1, XtParadigmTfGather jarg1_, int jarg2);
	public final static native long XtParadigmTfGather_getHeaderNames(long jarg1, XtParadigmTfGather jarg1_);
	/**
	 * getTraceData has two entries. One takes an index and returns a bare long; the other takes an
	 * index, a bare long and an int and returns nothing.
	 */
	public final static native long XtParadigmTfGather_getTraceData__SWIG_0(long jarg1, XtParadigmTfGather jarg1_, int jarg2);
	public final static native void XtParadigmTfGather_getTraceData__SWIG_1(long jarg1, XtParadigmTfGather jarg1_, int jarg2, long jarg3, int jarg4);
	public final static native float XtParadigmTfGather_getHeaderFloat(long jarg1, XtParadigmTfGather jarg1_, int jarg2, int jarg3);
	public final static native int XtParadigmTfGather_getHeaderInt(long jarg1, XtParadigmTfGather jarg1_, int jarg2, int jarg3);
	public final static native double XtParadigmTfGather_getHeaderDouble(long jarg1, XtParadigmTfGather jarg1_, int jarg2, int jarg3);
	/**
	 * getHeaderType, getHeaderXtType and getHeaderWordIndex take a header name as a String, while
	 * the typed value getters above take int indexes.
	 */
	public final static native int XtParadigmTfGather_getHeaderType(long jarg1, XtParadigmTfGather jarg1_, String jarg2);
	public final static native int XtParadigmTfGather_getHeaderXtType(long jarg1, XtParadigmTfGather jarg1_, String jarg2);
	/**
	 * getNumTraces, getNumHeaderWords and getNumSamples are int counts.
	 */
	public final static native int XtParadigmTfGather_getNumTraces(long jarg1, XtParadigmTfGather jarg1_);
	public final static native int XtParadigmTfGather_getNumHeaderWords(long jarg1, XtParadigmTfGather jarg1_);
	public final static native int XtParadigmTfGather_getNumSamples(long jarg1, XtParadigmTfGather jarg1_);
	public final static native int XtParadigmTfGather_getHeaderWordIndex(long jarg1, XtParadigmTfGather jarg1_, String jarg2);
	public final static native double XtParadigmTfGather_getSampleIntervalInMilliseconds(long jarg1, XtParadigmTfGather jarg1_);
	/**
	 * Built from a String and an int. XtParadigmSurvey3D, by contrast, is created through a
	 * factory that takes a String and a Result.
	 */
	public final static native long new_XtParadigmSurvey(String jarg1, int jarg2);
	public final static native void delete_XtParadigmSurvey(long jarg1);
	/**
	 * getNumLineInfo returns an int count, and getLineInfo takes an int index and returns a bare
	 * long. initializeLineInfo takes no further arguments and returns nothing.
	 */
	public final static native int XtParadigmSurvey_getNumLineInfo(long jarg1, XtParadigmSurvey jarg1_);
	public final static native long XtParadigmSurvey_getLineInfo(long jarg1, XtParadigmSurvey jarg1_, int jarg2);
	public final static native void XtParadigmSurvey_initializeLineInfo(long jarg1, XtParadigmSurvey jarg1_);
	public final static native String XtParadigmSurvey_GetHost(long jarg1, XtParadigmSurvey jarg1_);
	public final static native String XtParadigmSurvey_GetPath(long jarg1, XtParadigmSurvey jarg1_);
	public final static native String XtParadigmSurvey_getAlternateName(long jarg1, XtParadigmSurvey jarg1_);
	public final static native long XtParadigmSurvey_ReadSurveyData(long jarg1, XtParadigmSurvey jarg1_);
	public final static native int XtParadigmSurvey_getSurveyType(long jarg1, XtParadigmSurvey jarg1_);
	/**
	 * No XtParadigmSurvey call takes a Result; a boolean validity flag and a String error are read
	 * from the object instead.
	 */
	public final static native boolean XtParadigmSurvey_getIsValid(long jarg1, XtParadigmSurvey jarg1_);
	public final static native String XtParadigmSurvey_getLastError(long jarg1, XtParadigmSurvey jarg1_);
	public final static native long XtParadigmSurvey_getLineList(long jarg1, XtParadigmSurvey jarg1_);
	public final static native long XtParadigmSurvey_getFileRecList(long jarg1, XtParadigmSurvey jarg1_);
	/**
	 * Takes two Strings and no handle, so it can be called without creating a survey.
	 */
	public final static native boolean XtParadigmSurvey_IsReadable(String jarg1, String jarg2);
	/**
	 * The three XtParadigmProject calls below take only Strings and no handle, so they use no
	 * object made by new_XtParadigmProject.
	 */
	public final static native long new_XtParadigmProject();
	public final static native void delete_XtParadigmProject(long jarg1);
	public final static native void XtParadigmProject_setActiveSurvey(String jarg1, String jarg2);
	public final static native void XtParadigmProject_setActiveProject(String jarg1, String jarg2);
	public final static native int XtParadigmProject_InitSurveyBatchApp(String jarg1, String jarg2);
	/**
	 * Two constructors told apart by suffix, one with no arguments and one with two Strings and an
	 * int. delete_XtParadigmFileMan releases objects from either.
	 */
	public final static native long new_XtParadigmFileMan__SWIG_0();
	public final static native long new_XtParadigmFileMan__SWIG_1(String jarg1, String jarg2, int jarg3);
	public final static native void delete_XtParadigmFileMan(long jarg1);
	/**
	 * GetStudyID returns a String, while getLineID and GetFileType return ints.
	 */
	public final static native String XtParadigmFileMan_GetStudyID(long jarg1, XtParadigmFileMan jarg1_);
	public final static native int XtParadigmFileMan_getLineID(long jarg1, XtParadigmFileMan jarg1_);
	public final static native int XtParadigmFileMan_GetFileType(long jarg1, XtParadigmFileMan jarg1_);
	public final static native long XtParadigmFileMan_newXtParadigmFileMan(String jarg1, String jarg2, int jarg3, long jarg3_, Result jarg4);
	public final static native void XtParadigmFileMan_deleteXtParadigmFileMan(long jarg1, XtParadigmFileMan jarg1_);
	/**
	 * In XtParadigmSeisDataModelInfo, interp, xunit and description are Strings, and inc, first,
	 * last, nlocs and result are ints.
	 */
	public final static native void XtParadigmSeisDataModelInfo_interp_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataModelInfo_interp_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_xunit_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataModelInfo_xunit_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_description_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataModelInfo_description_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_inc_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataModelInfo_inc_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_first_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataModelInfo_first_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_last_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataModelInfo_last_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_nlocs_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataModelInfo_nlocs_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native void XtParadigmSeisDataModelInfo_result_set(long jarg1, XtParadigmSeisDataModelInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataModelInfo_result_get(long jarg1, XtParadigmSeisDataModelInfo jarg1_);
	public final static native long new_XtParadigmSeisDataModelInfo();
	public final static native void delete_XtParadigmSeisDataModelInfo(long jarg1);
	/**
	 * XtParadigmSeisDataAttributeInfo has seven String fields (line, model, event, attribute,
	 * interp, xunit and mdate) and five int fields (inc, first, last, nlocs and nvals).
	 */
	public final static native void XtParadigmSeisDataAttributeInfo_line_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_line_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_model_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_model_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_event_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_event_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_attribute_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_attribute_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_interp_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_interp_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_xunit_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_xunit_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_mdate_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataAttributeInfo_mdate_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_inc_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataAttributeInfo_inc_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_first_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataAttributeInfo_first_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_last_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataAttributeInfo_last_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_nlocs_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataAttributeInfo_nlocs_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native void XtParadigmSeisDataAttributeInfo_nvals_set(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataAttributeInfo_nvals_get(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_);
	public final static native long new_XtParadigmSeisDataAttributeInfo();
	public final static native void delete_XtParadigmSeisDataAttributeInfo(long jarg1);
	/**
	 * XtParadigmSeisDataDbAtr has Strings for xunits, interp and error, ints for inc, first, last,
	 * nlocs, nvals, ixval, ixcode and result, and a long buffer.
	 */
	public final static native void XtParadigmSeisDataDbAtr_xunits_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataDbAtr_xunits_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_interp_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataDbAtr_interp_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_inc_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_inc_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_first_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_first_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_last_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_last_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_nlocs_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_nlocs_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_nvals_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_nvals_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_ixval_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_ixval_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_ixcode_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_ixcode_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_result_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, int jarg2);
	public final static native int XtParadigmSeisDataDbAtr_result_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native void XtParadigmSeisDataDbAtr_error_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, String jarg2);
	public final static native String XtParadigmSeisDataDbAtr_error_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	/**
	 * buffer is a bare long, so its setter accepts any long and its getter returns one without a
	 * wrapper.
	 */
	public final static native void XtParadigmSeisDataDbAtr_buffer_set(long jarg1, XtParadigmSeisDataDbAtr jarg1_, long jarg2);
	public final static native long XtParadigmSeisDataDbAtr_buffer_get(long jarg1, XtParadigmSeisDataDbAtr jarg1_);
	public final static native long new_XtParadigmSeisDataDbAtr();
	public final static native void delete_XtParadigmSeisDataDbAtr(long jarg1);
	public final static native long new_XtParadigmSeisDataAttributeInfoList();
	public final static native void delete_XtParadigmSeisDataAttributeInfoList(long jarg1);
	/**
	 * size returns an int and get returns a bare long, following the shape of the other lists.
	 */
	public final static native int XtParadigmSeisDataAttributeInfoList_size(long jarg1, XtParadigmSeisDataAttributeInfoList jarg1_);
	public final static native long XtParadigmSeisDataAttributeInfoList_get(long jarg1, XtParadigmSeisDataAttributeInfoList jarg1_, int jarg2);
	/**
	 * add has two entries: one takes an XtParadigmSeisDataAttributeInfo pair, the other six
	 * Strings and five ints. XtParadigmSeisDataAttributeInfo has seven String fields, so nothing
	 * visible here fixes which field each String argument fills.
	 */
	public final static native void XtParadigmSeisDataAttributeInfoList_add__SWIG_0(long jarg1, XtParadigmSeisDataAttributeInfoList jarg1_, long jarg2, XtParadigmSeisDataAttributeInfo jarg2_);
	public final static native void XtParadigmSeisDataAttributeInfoList_add__SWIG_1(long jarg1, XtParadigmSeisDataAttributeInfoList jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, int jarg8, int jarg9, int jarg10, int jarg11, int jarg12);
	public final static native long new_XtParadigmSeisDataDB();
	public final static native void delete_XtParadigmSeisDataDB(long jarg1);
	/**
	 * echos_sdb_open takes a String and returns an int, with no handle.
	 */
	public final static native int XtParadigmSeisDataDB_echos_sdb_open(String jarg1);
	/**
	 * mdlget takes two Strings and atrget takes five Strings and an int; both return a bare long
	 * and take no handle.
	 */
	public final static native long XtParadigmSeisDataDB_echos_sdb_mdlget(String jarg1, String jarg2);
	public final static native long XtParadigmSeisDataDB_echos_sdb_atrget(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6);
	public final static native void XtParadigmSeisDataDB_getXtParadigmSeisDataAttributeInfoList(long jarg1, XtParadigmSeisDataAttributeInfoList jarg1_, long jarg2, Result jarg3);
	/**
	 * Maps an int to a String without any handle.
	 */
	public final static native String XtParadigmSeisDataDB_getErrorMessage(int jarg1);
	/**
	 * The read and write float calls share one parameter list: an XtParadigmSeisDataAttributeInfo
	 * pair, a bare long, an int, another bare long and a Result. Both return void.
	 */
	public final static native void XtParadigmSeisDataDB_echos_sdb_atrget_float(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, long jarg2, int jarg3, long jarg4, Result jarg5);
	public final static native void XtParadigmSeisDataDB_sdb_atrput_float(long jarg1, XtParadigmSeisDataAttributeInfo jarg1_, long jarg2, int jarg3, long jarg4, Result jarg5);

	/**
	 * Replaces the shared reference itself. The caller's array is stored as given, with no copy
	 * and no length check, so later writes by the caller show through getHolder. A null argument
	 * leaves getHolder returning null from then on, because the static block does not run again.
	 */
	public static void setHolder(int[] holder) {
		EchosInterfaceJNI.holder = holder;
	}

	/**
	 * Returns the stored array itself, not a copy, so a write to index 0 by any caller is seen by
	 * every other caller until setHolder swaps the array.
	 */
	public static int[] getHolder() {
		return holder;
	}
}

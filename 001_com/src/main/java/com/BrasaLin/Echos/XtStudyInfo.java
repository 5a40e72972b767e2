/*
 * Java view of a native study record whose fields all live in native memory. Every getter and
 * setter forwards the held pointer to a matching EchosInterfaceJNI call, so no field value is
 * cached in Java. The object's lifetime is governed by ownsMemory: an owning wrapper frees the
 * native record on delete or finalization, while a non-owning one only forgets its pointer. The
 * public constructor allocates a new native record and owns it.
 */
package com.BrasaLin.Echos;

public class XtStudyInfo {
  /**
   * The address of the native record. It is zero after delete and stays zero.
   */
  private long cPtr;
  /**
   * When true, delete frees the native record; it is cleared before the free so that memory is
   * released at most once.
   */
  protected boolean ownsMemory;

  /**
   * Package-level wrappers created with the flag set to false borrow memory that something else
   * frees.
   */
  protected XtStudyInfo(long cPtr, boolean cMemoryOn) {
    ownsMemory = cMemoryOn;
    this.cPtr = cPtr;
  }

  /**
   * A null wrapper yields 0, which lets native calls take an optional study.
   */
  protected static long getCPtr(XtStudyInfo obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  /**
   * Finalization runs the same path as delete, so an owning wrapper that was never deleted still
   * frees its record when collected.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and the finalizer, or two threads, cannot free the
   * same record twice. A second call does nothing because cPtr is already zero.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (ownsMemory) {
        ownsMemory=false;
        EchosInterfaceJNI.delete_XtStudyInfo(cPtr);
      }
      // The pointer is cleared even for non-owning wrappers, detaching them from memory they never
      // freed.
      cPtr = 0;
    }
  }

  /**
   * Passing this along with the pointer keeps the wrapper reachable for the length of the native
   * call, so its finalizer cannot free the record mid-call. The other accessors below follow the
   * same pattern.
   */
  public void setExists(int value) {
    EchosInterfaceJNI.XtStudyInfo_Exists_set(cPtr, this, value);
  }

  /**
   * Flags such as this one are plain int values; the Java side applies no boolean conversion or
   * range check.
   */
  public int getExists() {
    return EchosInterfaceJNI.XtStudyInfo_Exists_get(cPtr, this);
  }

  public void setIsGeoDepth(int value) {
    EchosInterfaceJNI.XtStudyInfo_IsGeoDepth_set(cPtr, this, value);
  }

  public int getIsGeoDepth() {
    return EchosInterfaceJNI.XtStudyInfo_IsGeoDepth_get(cPtr, this);
  }

  public void setIsEchos(int value) {
    EchosInterfaceJNI.XtStudyInfo_IsEchos_set(cPtr, this, value);
  }

  public int getIsEchos() {
    return EchosInterfaceJNI.XtStudyInfo_IsEchos_get(cPtr, this);
  }

  public void setIsProjectWithWellDB(int value) {
    EchosInterfaceJNI.XtStudyInfo_IsProjectWithWellDB_set(cPtr, this, value);
  }

  public int getIsProjectWithWellDB() {
    return EchosInterfaceJNI.XtStudyInfo_IsProjectWithWellDB_get(cPtr, this);
  }

  /**
   * String fields are passed to and from native code as Java strings, with any conversion done on
   * the native side.
   */
  public void setAppList(String value) {
    EchosInterfaceJNI.XtStudyInfo_AppList_set(cPtr, this, value);
  }

  public String getAppList() {
    return EchosInterfaceJNI.XtStudyInfo_AppList_get(cPtr, this);
  }

  public void setIsReadable(int value) {
    EchosInterfaceJNI.XtStudyInfo_IsReadable_set(cPtr, this, value);
  }

  public int getIsReadable() {
    return EchosInterfaceJNI.XtStudyInfo_IsReadable_get(cPtr, this);
  }

  public void setIsMetadataModifiable(int value) {
    EchosInterfaceJNI.XtStudyInfo_IsMetadataModifiable_set(cPtr, this, value);
  }

  public int getIsMetadataModifiable() {
    return EchosInterfaceJNI.XtStudyInfo_IsMetadataModifiable_get(cPtr, this);
  }

  public void setName(String value) {
    EchosInterfaceJNI.XtStudyInfo_Name_set(cPtr, this, value);
  }

  public String getName() {
    return EchosInterfaceJNI.XtStudyInfo_Name_get(cPtr, this);
  }

  public void setNaturalName(String value) {
    EchosInterfaceJNI.XtStudyInfo_NaturalName_set(cPtr, this, value);
  }

  public String getNaturalName() {
    return EchosInterfaceJNI.XtStudyInfo_NaturalName_get(cPtr, this);
  }

  public void setAlternateName(String value) {
    EchosInterfaceJNI.XtStudyInfo_AlternateName_set(cPtr, this, value);
  }

  public String getAlternateName() {
    return EchosInterfaceJNI.XtStudyInfo_AlternateName_get(cPtr, this);
  }

  public void setEposCreator(String value) {
    EchosInterfaceJNI.XtStudyInfo_EposCreator_set(cPtr, this, value);
  }

  public String getEposCreator() {
    return EchosInterfaceJNI.XtStudyInfo_EposCreator_get(cPtr, this);
  }

  /**
   * The only field here exposed as a Java boolean rather than an int flag.
   */
  public void setPrivateStudy(boolean value) {
    EchosInterfaceJNI.XtStudyInfo_PrivateStudy_set(cPtr, this, value);
  }

  public boolean getPrivateStudy() {
    return EchosInterfaceJNI.XtStudyInfo_PrivateStudy_get(cPtr, this);
  }

  public void setOwner(String value) {
    EchosInterfaceJNI.XtStudyInfo_Owner_set(cPtr, this, value);
  }

  public String getOwner() {
    return EchosInterfaceJNI.XtStudyInfo_Owner_get(cPtr, this);
  }

  public void setPrimaryUser(String value) {
    EchosInterfaceJNI.XtStudyInfo_PrimaryUser_set(cPtr, this, value);
  }

  public String getPrimaryUser() {
    return EchosInterfaceJNI.XtStudyInfo_PrimaryUser_get(cPtr, this);
  }

  /**
   * Survey and study types are raw int codes with no enum mapping in this class.
   */
  public void setSurveyType(int value) {
    EchosInterfaceJNI.XtStudyInfo_SurveyType_set(cPtr, this, value);
  }

  public int getSurveyType() {
    return EchosInterfaceJNI.XtStudyInfo_SurveyType_get(cPtr, this);
  }

  public void setStudyType(int value) {
    EchosInterfaceJNI.XtStudyInfo_StudyType_set(cPtr, this, value);
  }

  public int getStudyType() {
    return EchosInterfaceJNI.XtStudyInfo_StudyType_get(cPtr, this);
  }

  public void setHost(String value) {
    EchosInterfaceJNI.XtStudyInfo_Host_set(cPtr, this, value);
  }

  public String getHost() {
    return EchosInterfaceJNI.XtStudyInfo_Host_get(cPtr, this);
  }

  public void setStudyAtHost(String value) {
    EchosInterfaceJNI.XtStudyInfo_StudyAtHost_set(cPtr, this, value);
  }

  public String getStudyAtHost() {
    return EchosInterfaceJNI.XtStudyInfo_StudyAtHost_get(cPtr, this);
  }

  public void setStudyDir(String value) {
    EchosInterfaceJNI.XtStudyInfo_StudyDir_set(cPtr, this, value);
  }

  public String getStudyDir() {
    return EchosInterfaceJNI.XtStudyInfo_StudyDir_get(cPtr, this);
  }

  public void setStudyPath(String value) {
    EchosInterfaceJNI.XtStudyInfo_StudyPath_set(cPtr, this, value);
  }

  public String getStudyPath() {
    return EchosInterfaceJNI.XtStudyInfo_StudyPath_get(cPtr, this);
  }

  public void setComment(String value) {
    EchosInterfaceJNI.XtStudyInfo_Comment_set(cPtr, this, value);
  }

  public String getComment() {
    return EchosInterfaceJNI.XtStudyInfo_Comment_get(cPtr, this);
  }

  public void setUniqueID(String value) {
    EchosInterfaceJNI.XtStudyInfo_UniqueID_set(cPtr, this, value);
  }

  public String getUniqueID() {
    return EchosInterfaceJNI.XtStudyInfo_UniqueID_get(cPtr, this);
  }

  public void setWorkUnit(String value) {
    EchosInterfaceJNI.XtStudyInfo_WorkUnit_set(cPtr, this, value);
  }

  public String getWorkUnit() {
    return EchosInterfaceJNI.XtStudyInfo_WorkUnit_get(cPtr, this);
  }

  public void setDatastore(String value) {
    EchosInterfaceJNI.XtStudyInfo_Datastore_set(cPtr, this, value);
  }

  public String getDatastore() {
    return EchosInterfaceJNI.XtStudyInfo_Datastore_get(cPtr, this);
  }

  public void setDatastoreVersion(String value) {
    EchosInterfaceJNI.XtStudyInfo_DatastoreVersion_set(cPtr, this, value);
  }

  public String getDatastoreVersion() {
    return EchosInterfaceJNI.XtStudyInfo_DatastoreVersion_get(cPtr, this);
  }

  public void setCreateUser(String value) {
    EchosInterfaceJNI.XtStudyInfo_CreateUser_set(cPtr, this, value);
  }

  public String getCreateUser() {
    return EchosInterfaceJNI.XtStudyInfo_CreateUser_get(cPtr, this);
  }

  /**
   * Create and modify dates are plain strings; no date parsing happens in Java.
   */
  public void setCreateDate(String value) {
    EchosInterfaceJNI.XtStudyInfo_CreateDate_set(cPtr, this, value);
  }

  public String getCreateDate() {
    return EchosInterfaceJNI.XtStudyInfo_CreateDate_get(cPtr, this);
  }

  public void setModifyUser(String value) {
    EchosInterfaceJNI.XtStudyInfo_ModifyUser_set(cPtr, this, value);
  }

  public String getModifyUser() {
    return EchosInterfaceJNI.XtStudyInfo_ModifyUser_get(cPtr, this);
  }

  public void setModifyDate(String value) {
    EchosInterfaceJNI.XtStudyInfo_ModifyDate_set(cPtr, this, value);
  }

  public String getModifyDate() {
    return EchosInterfaceJNI.XtStudyInfo_ModifyDate_get(cPtr, this);
  }

  public void setGeologAppPath(String value) {
    EchosInterfaceJNI.XtStudyInfo_GeologAppPath_set(cPtr, this, value);
  }

  public String getGeologAppPath() {
    return EchosInterfaceJNI.XtStudyInfo_GeologAppPath_get(cPtr, this);
  }

  /**
   * Allocates a fresh native record and takes ownership, so delete or finalization frees it.
   */
  public XtStudyInfo() {
    this(EchosInterfaceJNI.new_XtStudyInfo(), true);
  }

}

/*
 * Declares what an application-specific data backend must supply, with no data format of its own:
 * four boolean flags, the project, dataset and line paths and the project name, the project type,
 * name, path and type queries on a Swing DefaultMutableTreeNode, building of a tree wrapper, an
 * import job run under a parent JFrame, creation of external project data from a file and a type,
 * and export of residuals to an output path. The interface sets only the contract; each
 * implementation decides how these behave.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.IDataTreeWrapper;
import com.SoldeBex.Data.IExternalProjectData;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

//an interface that defines the framework without any actual datatype specifics,
//  to be implemented for specific data structures
public interface IAppDataOverride {
    
    public boolean SeisSpace();
    public boolean Echos();
    public boolean Refraction();
    public boolean Residual();

        
    public java.lang.String overrideProjectsPath();
    
    public java.lang.String projectPath();
    public void setProjectPath(java.lang.String path);
    
    public java.lang.String datasetPath();
    public void setDatasetPath(java.lang.String path);
    public java.lang.String projectName();
    public void setProjectName(java.lang.String name);
    public void setLinePath(java.lang.String path);


    public java.lang.String getProjectType();
    
    public java.lang.String getTreeNameSelection(DefaultMutableTreeNode node);
    public java.lang.String getTreePathSelection(DefaultMutableTreeNode node);
    public java.lang.String getTreeSelectionType(DefaultMutableTreeNode node);
    public IDataTreeWrapper prepareTree();
    
    /**
     * Declared to throw any checked Exception, so callers must handle it or pass it on.
     */
    public void runImportJob(JFrame parent, String project) throws Exception;

        
    public IExternalProjectData initExternalProjectData(java.lang.String file, java.lang.String type);    
    
    public void exportResiduals(String outPutPath);
    

}

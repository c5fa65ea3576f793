/*
 * Stands in for the security manager with no permission requirements. init registers an instance
 * with PLDependencies. Each document and note permission query returns null, and the subtype and
 * related-permission queries return empty arrays. The only state is the downline flag, which is
 * false until setEnableDownlinePermissions is called, and getRequiredPermissionToOwn throws
 * UnsupportedOperationException.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.domain.note.tl.NoteSecurityType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public class GWSecurityManagerMock implements GWSecurityManager {

    private boolean _enableDownlinePermissions;

    /**
     * Each call creates and registers a new instance.
     */
    public static GWSecurityManagerMock init() {
        GWSecurityManagerMock manager = new GWSecurityManagerMock();
        PLDependencies.setGWSecurityManager(manager);
        return manager;
    }

    public void setEnableDownlinePermissions(boolean enableDownlinePermissions) {
        _enableDownlinePermissions = enableDownlinePermissions;
    }

    /**
     * Any path that asks for the permission needed to own a bean fails here.
     */
    public SystemPermissionType getRequiredPermissionToOwn(KeyableBean keyableBean) {
        throw new UnsupportedOperationException();
    }

    public boolean downlinePermissionsEnabled() {
        return _enableDownlinePermissions;
    }

    /**
     * Null for every document query, whatever security type or document is passed.
     */
    public SystemPermissionType getRequiredPermissionToCreateDocument(DocumentSecurityType documentSecurityType) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToViewDocument(DocumentBase contentIdentifiable) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToViewDocument(DocumentSecurityType documentSecurityType) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToEditDocument(DocumentBase contentIdentifiable) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToDeleteDocument(DocumentBase contentIdentifiable) {
        return null;
    }

    /**
     * Note queries follow the same rule as document queries and return null.
     */
    public SystemPermissionType getRequiredPermissionToCreateNote(NoteSecurityType noteSecurityType) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToViewNote(NoteBase note) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToViewNote(NoteSecurityType noteSecurityType) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToEditNote(NoteBase note) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToEditNoteBody(NoteBase note) {
        return null;
    }

    public SystemPermissionType getRequiredPermissionToDeleteNote(NoteBase note) {
        return null;
    }

    /**
     * Outer arrays of length zero mean no permission groups for any subtype.
     */
    public SystemPermissionType[][] getViewPermissionsForSubtype(IEntityType entityType) {
        return new SystemPermissionType[0][];
    }

    public SystemPermissionType[][] getCreatePermissionsForSubtype(IEntityType entityType) {
        return new SystemPermissionType[0][];
    }

    public SystemPermissionType[][] getEditPermissionsForSubtype(IEntityType entityType) {
        return new SystemPermissionType[0][];
    }

    public SystemPermissionType[][] getDeletePermissionsForSubtype(IEntityType entityType) {
        return new SystemPermissionType[0][];
    }

    public SystemPermissionType[] getAllRelatedViewPermissions() {
        return new SystemPermissionType[0];
    }

    public SystemPermissionType[] getAllRelatedCreatePermissions() {
        return new SystemPermissionType[0];
    }

    public SystemPermissionType[] getAllRelatedEditPermissions() {
        return new SystemPermissionType[0];
    }

    public SystemPermissionType[] getAllRelatedDeletePermissions() {
        return new SystemPermissionType[0];
    }

    /**
     * Start and stop do nothing, so no call order is needed around them.
     */
    public void start() throws Exception {
    }

    public void stop() throws Exception {
    }

}

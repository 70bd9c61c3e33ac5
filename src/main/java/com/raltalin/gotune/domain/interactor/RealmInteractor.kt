/*
 * Empty abstract base class that both the preset and history-config interactors extend.
 */
package com.raltalin.gotune.domain.interactor

abstract class RealmInteractor

package app.common.base.service.runtime;

import app.core2.AgentManager;

/**
 * The repository under the name the workers use.
 */
public abstract class AppController extends AgentManager {
}

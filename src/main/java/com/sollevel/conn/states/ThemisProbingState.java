package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.AbortThemisProbeEvent;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeDoneEvent;
import com.sollevel.events.ThemisProbeEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisUtil;

/**
 * A Themis probe: the network to rate is joined; its link progress goes out as Themis probe
 * events. Once the link is up the am-I-on test runs: the probe ends successful when it passes,
 * failed when it does not or the link failed, aborted on a user request. The network is left and
 * OMThemisProbeDoneEvent, with the probe's own session id, tells which.
 */
public class ThemisProbingState extends ConnState
{
	private boolean mShouldDisconnect = true;
	private boolean mAborting;
	private OMThemisProbeDoneEvent.ProbeCompletionType mCompletionType;
	private String mSessionId;
	private final LinkUpReceiver mLinkUpReceiver = new LinkUpReceiver();

	public ThemisProbingState(ConnectionManagerSM owner)
	{
		super("ThemisProbingState", owner);
	}

	@Override
	public void onEnter()
	{
		mShouldDisconnect = true;
		mAborting = false;
		mCompletionType = OMThemisProbeDoneEvent.ProbeCompletionType.FAILED;
		mSessionId = ThemisUtil.getIncrementedSessionId(cm().getAppContext());
		if (getProbingNetwork() != null)
		{
			ConnectionAccumulatorHelper.getInstance(cm().getAppContext()).onConnectingState(getAccumulator());
			EventCenter.getInstance().subscribe(ThemisProbeEvent.class, mLinkUpReceiver);
			cm().getWifiSM().connect(getProbingNetwork(), null);
		}
	}

	/** The probe ends: the probed network is dropped (unless a user request already did) and reported. */
	@Override
	public void onExit()
	{
		EventCenter.getInstance().unsubscribe(mLinkUpReceiver);
		WiFiNetwork network = getProbingNetwork();
		if (network == null)
			return;
		if (mShouldDisconnect)
			cm().getWifiSM().removeNetwork(network);
		OMThemisProbeDoneEvent done = new OMThemisProbeDoneEvent(network, network.getAccessType(), getAccumulator(),
				mSessionId);
		done.setCompletionType(mAborting ? OMThemisProbeDoneEvent.ProbeCompletionType.ABORTED : mCompletionType);
		EventCenter.getInstance().broadcast(done);
	}

	public void shouldDisconnect(boolean disconnect)
	{
		mShouldDisconnect = disconnect;
	}

	public WiFiNetwork getProbingNetwork()
	{
		return wifiNetwork();
	}

	public void setAbortingThemisProbe()
	{
		mAborting = true;
	}

	/** The probed link is up: the am-I-on test runs on its own thread, then the probe ends. */
	private class LinkUpReceiver extends OMEventReceiver<ThemisProbeEvent>
	{
		@Override
		public void onEvent(ThemisProbeEvent event)
		{
			if (event.getStatus() != EnumConnectionStatus.LINK_CONNECTED)
				return;
			final String sessionId = mSessionId;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					boolean passed = TestAmIOn.test(Config.getInstance(cm().getAppContext()).getAmIOnList(), getAccumulator())
							== TestAmIOn.INTERNET_STATUS.CONNECTED;
					synchronized (cm())
					{
						if (!isActive() || mAborting || !sessionId.equals(mSessionId))
							return;
						mCompletionType = passed ? OMThemisProbeDoneEvent.ProbeCompletionType.SUCCESSFUL
								: OMThemisProbeDoneEvent.ProbeCompletionType.FAILED;
						cm().postEvent(new AbortThemisProbeEvent());
					}
				}
			}, "ThemisProbingState").start();
		}
	}
}

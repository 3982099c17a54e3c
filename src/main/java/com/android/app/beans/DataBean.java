package com.android.app.beans;

/**
 * 网页登录回传的用户数据（fastjson 解析），见 ActionLoginV2
 */
public class DataBean {

	private DatasBean datas;

	public DatasBean getDatas() {
		return datas;
	}

	public void setDatas(DatasBean datas) {
		this.datas = datas;
	}

	public static class DatasBean {
		private String name;
		private String token;
		private String userId;
		private String userName;
		private String mobile;
		private EnterpriseVOBean enterpriseVO;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public EnterpriseVOBean getEnterpriseVO() {
			return enterpriseVO;
		}

		public void setEnterpriseVO(EnterpriseVOBean enterpriseVO) {
			this.enterpriseVO = enterpriseVO;
		}

		public static class EnterpriseVOBean {
			private String corpId;
			private String spId;
			private String spName;

			public String getCorpId() {
				return corpId;
			}

			public void setCorpId(String corpId) {
				this.corpId = corpId;
			}

			public String getSpId() {
				return spId;
			}

			public void setSpId(String spId) {
				this.spId = spId;
			}

			public String getSpName() {
				return spName;
			}

			public void setSpName(String spName) {
				this.spName = spName;
			}
		}
	}
}
